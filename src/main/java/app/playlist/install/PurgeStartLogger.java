package app.playlist.install;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * Logs the start of the purge of outdated programs, with the time before which programs go. Kind 2
 * is the only kind an installation creates.
 */
public final class PurgeStartLogger implements Consumer {

    public final InstallContext installation;
    public final long purgeStartTime;
    public final int kind;

    public PurgeStartLogger(InstallContext installation, long purgeStartTime, int kind) {
        this.installation = installation;
        this.purgeStartTime = purgeStartTime;
        this.kind = kind;
    }

    @Override
    public void accept(Object o) {
        Disposable disposable = (Disposable) o;
        installation.debugLogger.force().debug("Purging programs older than {}", purgeStartTime);
    }
}
