package app.bugreport;

import android.util.Pair;

import analytics.Analytics;

import app.settings.BugReportPrefs;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.functions.Supplier;

/**
 * Deferred loaders of stored form values, chosen by kind. Kind 8 gives the bug report form its
 * stored (email, username) pair, in that order.
 */
public final class FormDefaultsLoader implements Supplier<SingleSource<Object>> {

    // Selects which of the merged loaders this instance performs.
    public final int kind;

    public FormDefaultsLoader(int kind) {
        this.kind = kind;
    }

    @Override
    public SingleSource<Object> get() {
        switch (kind) {
            case 8: {
                // The preferences are read on subscription, so the values are the ones saved by
                // the last sent report.
                BugReportPrefs prefs = Analytics.instance.component.getBugReportPrefs();
                String email = (String) prefs.emailStore.get();
                String username = (String) prefs.usernameStore.get();
                return Single.<Object>just(Pair.create(email, username));
            }
            default:
                throw new IllegalStateException("Unknown kind: " + kind);
        }
    }
}
