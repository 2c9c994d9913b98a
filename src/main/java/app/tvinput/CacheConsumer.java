/*
 * Runs one of three maintenance steps on a TuneTable's cache, chosen by mode. Mode 0 drops
 * everything. Mode 1 trims the cache to the configured size after a memory-trim event. Any other
 * mode fills the cache with the first channels of a prefetched list. Each change to
 * owner.levelState is made while holding that object's lock, and each step ends with a trim call
 * on it.
 */
package app.tvinput;

import app.memory.MemoryTrimEventBase;
import app.tvcontent.ChannelPlaybackView;

import java.util.List;

import io.reactivex.rxjava3.functions.Consumer;

public final class CacheConsumer implements Consumer {
    public final TuneTable owner;
    public final int mode; // 0: clean, 1: trim, else: prefetch

    public CacheConsumer(TuneTable owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.mode) {
            case 0: {
                var nb = owner.levelState.size();
                TuneTable.log.debug("Discarding all cached entries ({})", nb);
                // Double-checked: the unlocked null test skips locking when nothing is pending,
                // and the second test inside the lock stops two callers from disposing and
                // clearing the same subscription.
                if (owner.disposable != null) {
                    synchronized (owner) {
                        var disposable = owner.disposable;
                        if (disposable != null) {
                            disposable.dispose();
                            owner.disposable = null;
                        }
                    }
                }
                synchronized (owner.levelState) {
                    owner.levelState.clear();
                    owner.levelState.trim(owner.computeBufferLevel());
                }
            break; }

            case 1: {
                var evt = (MemoryTrimEventBase) obj;
                TuneTable.log.debug("Got {}. Trim.", evt);
                var nbToTrim = owner.configs.getValue().getCacheSize();
                synchronized (owner.levelState) {
                    var cacheSize = owner.levelState.size();
                    TuneTable.log.debug("Trimming {} to {}", cacheSize, nbToTrim);
                    // Removes entries from the front until the size reaches the configured cache
                    // size. For example, 12 entries with a cache size of 8 remove 4, while 5
                    // entries remove none because the loop starts at a negative count.
                    for (var nb = cacheSize - nbToTrim; nb > 0; --nb) {
                        owner.levelState.removeFirst();
                    }
                    owner.levelState.trim(owner.computeBufferLevel());
                }
            break; }

            default: {
                var channels = (List<ChannelPlaybackView>) obj;
                var availableChannels = channels.size();
                // Only the first min(list size, prefetch count) channels are stored: 3 received
                // channels with a prefetch count of 10 store 3, and 20 received store 10.
                var prefetchSize = Math.min(availableChannels, owner.configs.getValue().getPrefetchCount());
                TuneTable.log.debug("Pre-fetched {} channels (received: {})", prefetchSize, availableChannels);
                synchronized (owner.levelState) {
                    for (var index = 0; index != prefetchSize; ++index) {
                        var channel = channels.get(index);
                        owner.levelState.put(channel.getId(), channel);
                    }
                    owner.levelState.trim(owner.levelState.size());
                }
            break; }
        }
    }
}
