/*
 * Holds what one playlist install shares: the application context, playlist name, configs, TV
 * input id, three size-limited loggers and a PublishSubject sink. The constructor wires the sink
 * so that ErrorState items pushed into it are both logged up to a count and collected into one
 * value, which is handed over when the sink completes.
 */
package app.playlist.install;

import android.content.Context;

import analytics.Analytics;

import app.playback2.InitTask;
import app.progress.ErrorState;
import app.tvinput.DispatchAdapter;

import by.rennelor.iptv4atv.tvinput.service.configs.CatchupConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.configs.InstallationConfig;

import checks.Assertions;

import io.reactivex.rxjava3.subjects.PublishSubject;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import org.slf4j.helpers.LimitEntriesLogger;

import app.tvinput.tasks.SyncStarter;

public final class InstallContext {
    /**
     * All three loggers share the PlaylistInstaller name and differ only in entry limit, which is
     * 100 here and 20 for the other two.
     */
    public final LimitEntriesLogger logger = new LimitEntriesLogger("PlaylistInstaller", 100);

    public final LimitEntriesLogger logoLogger = new LimitEntriesLogger("PlaylistInstaller", 20);

    public final LimitEntriesLogger debugLogger = new LimitEntriesLogger("PlaylistInstaller", 20);
    public final Context context;
    public final String playlistName;
    public final InstallationConfig installationConfig;
    public final CatchupConfig catchupConfig;
    public final MenuEntry appLinkConfig;
    public final SyncStarter.SourceHolder sourceHolder;
    public final PublishSubject sink = PublishSubject.create();

    /**
     * Id of this app's TV input, which owns every channel the install writes.
     */
    public final String inputId = Analytics.inputId();

    public InstallContext(
            Context context,
            String playlistName,
            InstallationConfig installationConfig,
            CatchupConfig catchupConfig,
            MenuEntry appLinkConfig,
            SyncStarter.SourceHolder sources) {
        CompositeDisposable disposables = new CompositeDisposable();

        // Keeping the application context instead of the caller's means this object holds no
        // shorter-lived context such as an activity.
        this.context = context.getApplicationContext();
        Assertions.checkNotEmpty(playlistName);
        this.playlistName = playlistName;
        this.installationConfig = installationConfig;
        this.catchupConfig = catchupConfig;
        this.appLinkConfig = appLinkConfig;
        this.sourceHolder = sources;
        // Shared by the two subscriptions below; connects once both have subscribed.
        Observable<ErrorState> errorStates = sink.ofType(ErrorState.class)
                .publish()
                .autoConnect(2);

        disposables.add(
                errorStates.take(logoLogger.getEntriesLeft())
                        .subscribe(new ErrorLogger(this, 4))
        );

        disposables.add(
                errorStates.collect(
                        new InitTask(2)::call,
                        new DispatchAdapter(22)
                ).subscribe(new ErrorLogger(this, 5)));
    }
}
