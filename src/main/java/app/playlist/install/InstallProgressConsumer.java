/*
 * Consumer that logs installation progress for one playlist URI, masked before it is written. Kind
 * 0 logs the start of phase 1 for the stored URI; any other kind expects a Throwable and logs the
 * failure as an error.
 */
package app.playlist.install;

import android.net.Uri;

import fileaccess.UriMasker;

import io.reactivex.rxjava3.functions.Consumer;

public final class InstallProgressConsumer implements Consumer
{

    public final InstallContext installation;
    public final Uri repository;
    public final int kind;

    public InstallProgressConsumer(InstallContext installation, Uri repository, int kind)
    {
        this.kind = kind;
        this.installation = installation;
        this.repository = repository;
    }

    @Override
    public final void accept(Object object)
    {
        final Uri magnatune;
        magnatune = repository;
        final InstallContext log;
        log = installation;
        Uri widthSpec;

        switch (kind) {

            case 0 : {
                // The emitted item must be a Uri, or the cast throws ClassCastException; the URI
                // that gets logged is the one passed to the constructor.
                widthSpec = (Uri) object;

                log.logger.force().debug("Phase #1: processing channels from [{}]", UriMasker.maskUri(magnatune));

                break;
            }

            default : {
                final Throwable throwable = (Throwable) object;

                // SLF4J treats a trailing Throwable beyond the single placeholder as the
                // exception, so its stack trace is logged too.
                log.logger.force().error("Failed to install playlist: {}\n", UriMasker.maskUri(magnatune), throwable);
                break;
            }

        }
    }

}
