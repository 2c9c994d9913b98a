package app.epg.pipeline;

import java.util.ArrayList;

import app.files.StreamDescriptor;

import ii.a_2;

import mh.a0_2;

import yk.e_2;

/**
 * Pairs descriptors that share a base name into one JtvEntry. A descriptor with no partner yet
 * waits in the shared PendingBuffer.
 */
public final class PairingSubscriber extends a_2 {

    public final PendingBuffer buffer;
    public final a0_2 downstream;

    public PairingSubscriber(PendingBuffer buffer, a0_2 downstream) {
        super();
        this.buffer = buffer;
        this.downstream = downstream;
    }

    @Override
    public void f() {
        downstream.b(this);
    }

    @Override
    public void c(Object obj) {
        StreamDescriptor pda = (StreamDescriptor) obj;
        if (d()) {
            return;
        }

        final String file1 = pda.getName();
        final String name = e_2.g(e_2.c(file1));

        // files pair up by their base name: one is the NDX index, the other the PDT data
        ArrayList<StreamDescriptor> pending = buffer.programs;
        for (int i = 0, size = pending.size(); i < size; i++) {
            StreamDescriptor candidate = pending.get(i);
            String file2 = candidate.getName();

            if (!name.equals(e_2.g(e_2.c(file2)))) {
                continue;
            }

            // The match is removed before returning, so each buffered descriptor pairs at most
            // once. The loop returns right after, so the shifted indices are never read.
            pending.remove(i);

            StreamDescriptor prog;
            StreamDescriptor index;
            // Whichever side carries the ndx extension becomes the index, and the other side is
            // taken as program data.
            if ("ndx".equalsIgnoreCase(e_2.b(file1))) {
                prog = candidate;
                index = pda;
            } else {
                prog = pda;
                index = candidate;
            }

            // This runs after the roles are assigned, so two same-named files that are both ndx,
            // or neither ndx, fail here.
            if (!"ndx".equalsIgnoreCase(e_2.b(index.getName()))
                    || !"pdt".equalsIgnoreCase(e_2.b(prog.getName()))) {
                throw new IllegalStateException("Unexpected extensions for NDX|PDT: "
                        + index.getName() + '|' + prog.getName());
            }

            final JtvEntry entry = new JtvEntry(index, prog);
            if (!d()) {
                downstream.c(entry);
            }
            return;
        }

        // An unmatched descriptor waits here until a later one with the same base name arrives.
        pending.add(pda);
    }

    @Override
    public void onError(Throwable t) {
        if (!d()) {
            downstream.onError(t);
        }
    }

    @Override
    public void a() {
        if (!d()) {
            downstream.a();
        }
    }
}
