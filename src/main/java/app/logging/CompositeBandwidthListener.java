/*
 * Fans out each transfer callback from a data source to a fixed set of listeners, calling them in
 * the order given to the constructor. The set is copied once and cannot change afterwards, so all
 * listeners must be supplied at construction.
 */
package app.logging;

import com.google.android.exoplayer2.upstream.DataSource;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.UnmodifiableListIterator;

/**
 * Composite listener that multiplexes supplied transfer listeners.
 */
public final class CompositeBandwidthListener implements TransferListener {

    public final ImmutableList<TransferListener> listeners;

    public CompositeBandwidthListener(TransferListener... listeners) {
        // ImmutableList.copyOf rejects null elements, so a null listener fails here rather than
        // during a transfer. An empty argument list yields a listener that does nothing.
        this.listeners = ImmutableList.copyOf(listeners);
    }

    @Override
    public void onBytesTransferred(DataSource dataSource, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
        // If a listener throws, the exception escapes and the listeners after it miss this
        // callback; the same holds for the other three methods.
        UnmodifiableListIterator iterator = listeners.listIterator(0);
        while (iterator.hasNext()) {
            ((TransferListener) iterator.next()).onBytesTransferred(dataSource, dataSpec, isNetwork, bytesTransferred);
        }
    }

    @Override
    public void onTransferEnd(DataSource dataSource, DataSpec dataSpec, boolean isNetwork) {
        UnmodifiableListIterator iterator = listeners.listIterator(0);
        while (iterator.hasNext()) {
            ((TransferListener) iterator.next()).onTransferEnd(dataSource, dataSpec, isNetwork);
        }
    }

    @Override
    public void onTransferInitializing(DataSource dataSource, DataSpec dataSpec, boolean isNetwork) {
        UnmodifiableListIterator iterator = listeners.listIterator(0);
        while (iterator.hasNext()) {
            ((TransferListener) iterator.next()).onTransferInitializing(dataSource, dataSpec, isNetwork);
        }
    }

    @Override
    public void onTransferStart(DataSource dataSource, DataSpec dataSpec, boolean isNetwork) {
        UnmodifiableListIterator iterator = listeners.listIterator(0);
        while (iterator.hasNext()) {
            ((TransferListener) iterator.next()).onTransferStart(dataSource, dataSpec, isNetwork);
        }
    }
}
