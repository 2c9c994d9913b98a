/*
 * Pairs incoming stream descriptors by their base file name, with directory and extension removed,
 * and emits a JtvEntry for each NDX/PDT pair. Descriptors with no partner yet wait in the list
 * owned by the PendingBuffer that created this observer. Any still unmatched at completion are
 * never emitted. A matched pair must be one .ndx and one .pdt file, compared case-insensitively,
 * or onNext throws.
 */
package app.epg.pipeline;

import java.util.ArrayList;

import app.files.StreamDescriptor;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.observers.DisposableObserver;

import org.apache.commons.io.FilenameUtils;


public final class PairingSubscriber extends DisposableObserver {

    public final PendingBuffer buffer;
    public final Observer downstream;

    public PairingSubscriber(PendingBuffer buffer, Observer downstream) {
        super();
        this.buffer = buffer;
        this.downstream = downstream;
    }

    @Override
    public void onStart() {
        // Hands itself to downstream as the disposable, so downstream disposal stops further
        // emissions.
        downstream.onSubscribe(this);
    }

    @Override
    public void onNext(Object obj) {
        StreamDescriptor pda = (StreamDescriptor) obj;
        if (isDisposed()) {
            return;
        }

        final String file1 = pda.getName();
        // Example: "dir/chan1.NDX" gives "chan1", which matches "chan1.pdt".
        final String name = FilenameUtils.removeExtension(FilenameUtils.getName(file1));

        // files pair up by their base name: one is the NDX index, the other the PDT data
        ArrayList<StreamDescriptor> pending = buffer.programs;
        for (int i = 0, size = pending.size(); i < size; i++) {
            StreamDescriptor candidate = pending.get(i);
            String file2 = candidate.getName();

            if (!name.equals(FilenameUtils.removeExtension(FilenameUtils.getName(file2)))) {
                continue;
            }

            // Removing by index is safe here because the method returns right after.
            pending.remove(i);

            StreamDescriptor prog;
            StreamDescriptor index;
            // Whichever file is not .ndx is taken as the data file. Two files with the same
            // extension then fail the check below.
            if ("ndx".equalsIgnoreCase(FilenameUtils.getExtension(file1))) {
                prog = candidate;
                index = pda;
            } else {
                prog = pda;
                index = candidate;
            }

            if (!"ndx".equalsIgnoreCase(FilenameUtils.getExtension(index.getName()))
                    || !"pdt".equalsIgnoreCase(FilenameUtils.getExtension(prog.getName()))) {
                throw new IllegalStateException("Unexpected extensions for NDX|PDT: "
                        + index.getName() + '|' + prog.getName());
            }

            final JtvEntry entry = new JtvEntry(index, prog);
            if (!isDisposed()) {
                downstream.onNext(entry);
            }
            return;
        }

        // No partner yet, so the descriptor waits for a later one with the same base name.
        pending.add(pda);
    }

    @Override
    public void onError(Throwable t) {
        if (!isDisposed()) {
            downstream.onError(t);
        }
    }

    @Override
    public void onComplete() {
        if (!isDisposed()) {
            downstream.onComplete();
        }
    }
}
