/*
 * Writes one fixed debug line at the end of an installation step, chosen by kind. Kind 0 marks
 * phase 2 done through the main logger; kind 1 reports purged programs and any other kind purged
 * recordings, both through the debug logger.
 */
package app.playlist.install;

import io.reactivex.rxjava3.functions.Action;

public final class PurgeLogAction implements Action
{

    public final InstallContext installation;
    public final int kind;

    public PurgeLogAction(InstallContext installation, int kind)
    {
        this.kind = kind;
        this.installation = installation;
    }

    @Override
    public final void run()
    {
        final InstallContext log;
        log = installation;

        switch (kind) {

            case 0 : {

                log.logger.force().debug("Phase #2: done");

                break;
            }
            case 1 : {

                log.debugLogger.force().debug("Outdated programs have been purged");

                break;
            }

            default : {

                log.debugLogger.force().debug("Expired recordings have been purged");

                break;
            }

        }
    }

}
