package app.dispatch;

import app.playlist.install.ProcessingFunction;
import app.tvinput.tasks.DispatchingCallback;

import bi.o;
import bi.s_2;

import java.util.ArrayList;
import java.util.List;

import mh.c0_2;

import sb.o0_2;

import vh.i_2;
import vh.j_2;

// keeps only the last keepCount previews of the list, the ones before them are removed
public final class PreviewsTrimmer implements qh.j_2 {

    public final int keepCount;
    public final int kind;

    public PreviewsTrimmer(final int keepCount, final int kind) {
        this.keepCount = keepCount;
        this.kind = kind;
    }

    @Override
    public Object apply(final Object input) {

        switch (kind) {

            // Kind 0 runs the loading step, then chains a kind 1 trimmer with the same keepCount
            // onto the loaded list.
            case 0: {
                final c0_2 in = (c0_2) input;
                final s_2 previewsTask = new s_2<>(in, new ProcessingFunction(22));
                return new o<>(previewsTask, new PreviewsTrimmer(keepCount, 1));
            }
            default: {
                final ArrayList previews = (ArrayList) input;
                mh.a_2 deletionTask;
                // keepCount must not be negative, or the subList end would pass the size and
                // throw. For example, 7 previews with keepCount 5 give subList(0, 2), so the first
                // two are removed.
                if (previews.size() <= keepCount) {
                    deletionTask = i_2.a;
                } else {
                    final List toRemove = o0_2.a(previews.subList(0, previews.size() - keepCount), new DispatchingCallback(12));
                    final Integer count = toRemove.size();
                    PreviewUpdates.logger.debug("Removing {} recent previews", count);
                    final PreviewsDeletion deletion = new PreviewsDeletion(0, toRemove);
                    deletionTask = new j_2(deletion, 1).o(mi.a_2.c);
                }
                return deletionTask;
            }
        }
    }
}
