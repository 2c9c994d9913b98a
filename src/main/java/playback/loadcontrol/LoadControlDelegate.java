/*
 * Forwards every LoadControl callback to a replaceable delegate object, so a subclass can switch
 * the underlying load control at run time by reassigning the field. When built through the int
 * constructor, the same field instead holds an Int2IntOpenHashMap that nextKey uses as a per-name
 * counter. The forwarding methods and nextKey each cast the field, so an instance serves only the
 * role its constructor chose.
 */
package playback.loadcontrol;

import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaPeriodId;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.Allocator;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;



public abstract class LoadControlDelegate implements LoadControl {

    /**
     * Counting mode: an Int2IntOpenHashMap(512) for nextKey.
     */
    public LoadControlDelegate(int mode) {
        // The mode argument is not read; 512 is the expected size handed to the map.
        delegate = new Int2IntOpenHashMap(512);
    }

    /**
     * Starts forwarding to the given control; subclasses may later assign another one to delegate.
     */
    public LoadControlDelegate(LoadControl defaultLoadControl) {
        delegate = defaultLoadControl;
    }

    /*
      Delegator.
     */

    public Object delegate;

    @Override
    public final boolean retainBackBufferFromKeyframe() {
        return ((LoadControl) delegate).retainBackBufferFromKeyframe();
    }

    @Override
    public final void onTracksSelected(Timeline timeline, MediaPeriodId mediaPeriodId, Renderer[] rendererCapabilities, TrackGroupArray trackSelections, ExoTrackSelection[] trackGroups) {
        ((LoadControl) delegate).onTracksSelected(timeline, mediaPeriodId, rendererCapabilities, trackSelections, trackGroups);
    }

    @Override
    public final long getBackBufferDurationUs() {
        return ((LoadControl) delegate).getBackBufferDurationUs();
    }

    @Override
    public final void onPrepared() {
        ((LoadControl) delegate).onPrepared();
    }

    @Override
    public final boolean shouldStartPlayback(Timeline timeline, MediaPeriodId mediaPeriodId, long bufferedDurationUs, float playbackSpeed, boolean rebuffering, long targetLiveOffsetUs) {
        return ((LoadControl) delegate).shouldStartPlayback(timeline, mediaPeriodId, bufferedDurationUs, playbackSpeed, rebuffering, targetLiveOffsetUs);
    }

    @Override
    public final void onReleased() {
        ((LoadControl) delegate).onReleased();
    }

    @Override
    public final boolean shouldContinueLoading(long playbackPositionUs, long bufferedDurationUs, float playbackSpeed) {
        return ((LoadControl) delegate).shouldContinueLoading(playbackPositionUs, bufferedDurationUs, playbackSpeed);
    }

    @Override
    public final Allocator getAllocator() {
        return ((LoadControl) delegate).getAllocator();
    }

    @Override
    public final void onStopped() {
        ((LoadControl) delegate).onStopped();
    }

    // Builds a key from scope and name plus the number of times that name was seen before.
    public final int nextKey(String scope, String name) {
        int hashCode = name.hashCode();
        Int2IntOpenHashMap counts = (Int2IntOpenHashMap) this.delegate;
        // addTo returns the count stored before the increment, so the first call for a name yields
        // 0, the next 1, and so on; names with equal hash codes share one counter.
        int count = counts.addTo(hashCode, 1);
        // Int arithmetic wraps on overflow; with a scope hash of 0 and a name hash of 1, the first
        // call gives ((0 + 31) * 31 + 1) * 31 + 0 = 29822 and the second 29823.
        return ((scope.hashCode() + 31) * 31 + hashCode) * 31 + count;
    }
}
