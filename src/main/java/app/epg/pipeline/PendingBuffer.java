/*
 * Rx operator that lifts a stream of descriptors into JTV entries. Each observer it creates reads
 * and writes this instance's pending list.
 */
package app.epg.pipeline;

import java.util.ArrayList;

import app.files.StreamDescriptor;

import io.reactivex.rxjava3.core.ObservableOperator;
import io.reactivex.rxjava3.core.Observer;

public final class PendingBuffer implements ObservableOperator<JtvEntryBase, StreamDescriptor> {

    /**
     * Descriptors still waiting for a partner with the same base name.
     */
    public final ArrayList<StreamDescriptor> programs = new ArrayList<>(32);

    @Override
    public Observer<? super StreamDescriptor> apply(Observer<? super JtvEntryBase> observer) {
        return new PairingSubscriber(this, observer);
    }
}
