/*
 * Removes the oldest recent previews so that at most keepCount remain, in two modes chosen by
 * kind. Kind 0 wraps a Single: it maps the Single's value through ProcessingFunction(22) and then
 * hands the result to a kind 1 trimmer with the same keepCount. Kind 1 takes the list of previews
 * and returns a Completable. The Completable finishes at once when nothing needs removing.
 * Otherwise it deletes the leading entries on the io scheduler.
 */
package app.dispatch;

import app.playlist.install.ProcessingFunction;
import app.tvinput.tasks.DispatchingCallback;

import com.google.common.collect.Lists;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;




// keeps only the last keepCount previews of the list, the ones before them are removed
public final class PreviewsTrimmer implements Function {

    /**
     * With 0, every preview is removed; a negative value makes subList throw
     * IndexOutOfBoundsException.
     */
    public final int keepCount;
    public final int kind;

    public PreviewsTrimmer(final int keepCount, final int kind) {
        this.keepCount = keepCount;
        this.kind = kind;
    }

    @Override
    public Object apply(final Object input) {

        switch (kind) {

            case 0: {
                final Single in = (Single) input;
                final Single previewsTask = in.map(new ProcessingFunction(22));
                return previewsTask.flatMapCompletable(new PreviewsTrimmer(keepCount, 1));
            }
            default: {
                // The cast requires an ArrayList; any other List type throws ClassCastException.
                final ArrayList previews = (ArrayList) input;
                Completable deletionTask;
                if (previews.size() <= keepCount) {
                    deletionTask = Completable.complete();
                } else {
                    // With 7 previews and keepCount 5, subList(0, 2) selects the first two, which
                    // DispatchingCallback(12) converts lazily, element by element.
                    final List toRemove = Lists.transform(previews.subList(0, previews.size() - keepCount), new DispatchingCallback(12));
                    final Integer count = toRemove.size();
                    PreviewUpdates.logger.debug("Removing {} recent previews", count);
                    final PreviewsDeletion deletion = new PreviewsDeletion(0, toRemove);
                    // PreviewsDeletion runs only on subscription, and off the caller thread.
                    deletionTask = Completable.fromAction(deletion).subscribeOn(Schedulers.io());
                }
                return deletionTask;
            }
        }
    }
}
