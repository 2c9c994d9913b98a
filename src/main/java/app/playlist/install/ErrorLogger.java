/*
 * Logs one kind of pipeline event to a logger held by the shared InstallContext, with the kind
 * fixed at construction. Kinds 0 to 3 and any unlisted value treat the argument as a Throwable and
 * log it as an error. Kinds 4 to 7 warn about a channel logo, dump logo error counts, trace a
 * playlist result or log a purge message. Instances are handed to RxJava as Consumers, for example
 * to doOnError, so the emitted type must match what the chosen kind casts to.
 */
package app.playlist.install;

import android.text.TextUtils;

import app.progress.ErrorState;

import com.google.common.collect.ConcurrentHashMultiset;
import com.google.common.collect.Multiset;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public final class ErrorLogger implements Consumer {

    public final InstallContext provider;
    /**
     * Selects the branch in accept; a value outside 0 to 7 falls to the default branch, which logs
     * the argument as a failed channel logo install.
     */
    public final int kind;

    public ErrorLogger(InstallContext provider, int i) {
        this.kind = i;
        this.provider = provider;
    }

    @Override
    public void accept(Object arg) {
        switch (kind) {
            case 4 -> {
                ErrorState error = (ErrorState) arg;
                // The logo URI is masked before it is logged.
                Object[] args = {error.channel, fileaccess.UriMasker.maskUri(error.logoUri), error.error};
                provider.logoLogger.warn("Failed to set logo for channel {} from {}.\n", args);
            }
            case 3 -> provider.logger.force().error("Failed to process channels logo from XmlTv\n", (Throwable) arg);
            case 5 -> {
                Multiset errors = (ConcurrentHashMultiset) arg;
                // Each multiset entry prints on its own line, using Guava's entry form, so an
                // element counted three times reads "element x 3".
                provider.logoLogger.force().debug("Logo errors stats:\n{}", TextUtils.join("\n", errors.entrySet()));
            }
            case 2 -> provider.logger.force().error("Failed to process channels logo from EPG\n", (Throwable) arg);
            case 1 -> provider.logger.force().error("Failed to process jtv from EPG\n", (Throwable) arg);
            case 0 -> provider.logger.force().error("Failed to process programs from XmlTv\n", (Throwable) arg);
            case 6 -> {
                PlaylistProcessingResult result = (PlaylistProcessingResult) arg;
                // Only the two list sizes are logged; 120 installed channels with 95 logos gives
                // "PlaylistProcessingResult{installedChannels: 120, channelsGotLogo: 95}".
                provider.logger.force().trace("Phase #1: done with: {}",
                        "PlaylistProcessingResult{installedChannels: " + result.installedChannels().size()
                                + ", channelsGotLogo: " + result.channelsGotLogo().size() + "}");
            }
            case 7 -> {
                Disposable disposable = (Disposable) arg;
                provider.debugLogger.force().debug("Purging expired recordings");
            }
            default -> provider.logger.force().error("Failed to install channels logo\n", (Throwable) arg);
        }
    }
}
