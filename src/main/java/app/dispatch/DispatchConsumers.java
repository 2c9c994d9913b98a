package app.dispatch;

import android.net.Uri;

import analytics.Analytics;

import app.install.ContentResourcesCopier;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.rxjava3.functions.Action;

import org.apache.commons.io.FilenameUtils;

/**
 * Kind 1: deletes every file of the copies directory that is not one of the given copies, which
 * are still referenced by the install about to run. Must run off the main thread.
 */
public final class DispatchConsumers implements Action {

    public final int kind;
    public final List usedCopies;

    public DispatchConsumers(int kind, List usedCopies) {
        this.kind = kind;
        this.usedCopies = usedCopies;
    }

    @Override
    public void run() {
        final File copiesDir = new File(Analytics.instance.component.getFilesDir(), "copies");
        final File[] files = copiesDir.listFiles();
        // A missing directory has nothing to clean.
        if (files == null) {
            return;
        }
        final Set<String> used = new HashSet<>(usedCopies.size());
        for (Object copy : usedCopies) {
            used.add(FilenameUtils.normalize(((Uri) copy).getPath()));
        }
        for (File file : files) {
            if (!used.contains(FilenameUtils.normalize(file.getPath()))) {
                ContentResourcesCopier.logger.debug("Removing unused copy {}", file.getName());
                if (!file.delete()) {
                    ContentResourcesCopier.logger.warn("Failed to remove unused copy {}", file);
                }
            }
        }
    }
}
