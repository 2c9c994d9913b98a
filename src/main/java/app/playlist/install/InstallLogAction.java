/*
 * Logs a debug message for a finished playlist installation, masking the playlist URI with
 * UriMasker before it is written. Kind 0 reports the installation as complete; every other kind
 * reports the playlist as installed.
 */
package app.playlist.install;

import android.net.Uri;

import fileaccess.UriMasker;

import io.reactivex.rxjava3.functions.Action;

public final class InstallLogAction implements Action
{

    public final InstallContext installation;
    public final Uri repository;
    public final int kind;

    public InstallLogAction(InstallContext installation, Uri repository, int kind)
    {
        this.kind = kind;
        this.installation = installation;
        this.repository = repository;
    }

    @Override
    public final void run()
    {
        final Uri uri;
        uri = repository;
        final InstallContext log;
        log = installation;

        // Any kind other than 0 takes the default message.
        switch (kind) {

            case 0 : {

                log.logger.force().debug("Installation of {} is complete", UriMasker.maskUri(uri));

                break;
            }

            default : {

                log.logger.force().debug("Playlist [{}] has been installed", UriMasker.maskUri(uri));

                break;
            }

        }
    }
}
