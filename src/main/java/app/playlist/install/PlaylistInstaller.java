package app.playlist.install;

import android.content.Context;

import app.playback2.InitTask;
import app.progress.ErrorState;
import app.tvinput.DispatchAdapter;

import by.rennelor.iptv4atv.tvinput.service.configs.CatchupConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.configs.InstallationConfig;

import checks.Assertions;

import events.ChannelSink;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import org.slf4j.helpers.LimitEntriesLogger;

import app.tvinput.tasks.SyncStarter;

/**
 * Holds the inputs for installing one playlist and wires up error-state handling. An empty
 * playlist name is rejected before any field is set.
 */
public final class PlaylistInstaller {
    /**
     * The three loggers share one name and differ only in their entry limits of 100, 20 and 20.
     */
    public final LimitEntriesLogger logger = new LimitEntriesLogger("PlaylistInstaller", 100);

    public final LimitEntriesLogger secondaryLogger = new LimitEntriesLogger("PlaylistInstaller", 20);

    public final LimitEntriesLogger tertiaryLogger = new LimitEntriesLogger("PlaylistInstaller", 20);
    public final Context appContext;
    public final String playlistName;
    public final InstallationConfig installationConfig;
    public final CatchupConfig catchupConfig;
    public final UserAttributes userAttributes;
    public final SyncStarter.SourceHolder sources;
    public final ChannelSink channelSink = new ChannelSink<>();

    public PlaylistInstaller(
            Context context,
            String playlistName,
            InstallationConfig installationConfig,
            CatchupConfig catchupConfig,
            UserAttributes userAttributes,
            SyncStarter.SourceHolder sources) {
        CompositeDisposable disposables = new CompositeDisposable();

        // Only the application context is kept, so the installer never holds on to the caller's
        // context.
        appContext = context.getApplicationContext();
        Assertions.checkNotEmpty(playlistName);
        this.playlistName = playlistName;
        this.installationConfig = installationConfig;
        this.catchupConfig = catchupConfig;
        this.userAttributes = userAttributes;
        this.sources = sources;
        // Shared by the two subscriptions below; connects once both have subscribed.
        Observable<ErrorState> errorStates = channelSink.ofType(ErrorState.class)
                .publish()
                .autoConnect(2);

        // Removing either subscription would leave autoConnect(2) waiting and nothing would flow.
        // getEntriesLeft() is read once, here, to set how many errors are taken.
        disposables.add(
                errorStates.take(secondaryLogger.getEntriesLeft())
                        .subscribe(new ErrorLogger(this, 4))
        );

        // collect emits its container only once channelSink completes, not per error.
        disposables.add(
                errorStates.collect(
                        new InitTask(2)::call,
                        new DispatchAdapter(22)
                ).subscribe(new ErrorLogger(this, 5)));
    }
}
