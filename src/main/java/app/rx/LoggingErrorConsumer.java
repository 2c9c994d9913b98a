/*
 * Error handler for Rx streams. Each throwable goes first to the optional delegate and is then
 * classified. A CancellationException is only logged at debug level. Any other error is logged
 * with its stack trace under the tag, passed to Analytics.hub().notifyError, and then handed to
 * the optional fallback.
 */
package app.rx;

import by.rennelor.archive.AutodetectException;
import by.rennelor.iptv.catchup.SrcEvaluateException;
import by.rennelor.iptv4atv.tvinput.service.exceptions.RecordingExpiredException;
import by.rennelor.iptv4atv.tvinput.tvcontract.InstallationLock;
import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;
import by.rennelor.iptv4atv.tvinput.tvcontract.epg.EpgStreamHelper$NotEpgException;
import by.rennelor.iptv4atv.tvinput.tvcontract.logo.TvContractLogoUtils$LogoHashUpdateException;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.CancellationException;

import io.reactivex.rxjava3.functions.Consumer;

import org.slf4j.Logger;

import analytics.Analytics;

public final class LoggingErrorConsumer implements Consumer {

    public final Consumer delegate;
    public final org.slf4j.Logger logger;
    public final String tag;
    public final boolean reportToCrashlytics;
    public final Consumer fallback;

    public LoggingErrorConsumer(
        Consumer delegate,
        Consumer fallback,
        String tag,
        org.slf4j.Logger logger
    ) {
        this.delegate = delegate;
        this.logger = logger;
        this.tag = tag;
        // Instances built by this constructor always report.
        this.reportToCrashlytics = true;
        this.fallback = fallback;
    }

    @Override
    public void accept(Object o) throws Throwable {
        // The received object must be a Throwable; anything else fails here with
        // ClassCastException.
        Throwable throwable = (Throwable) o;

        // The delegate runs before classification, so it also sees cancellations. If it throws,
        // nothing below runs.
        if (delegate != null) {
            delegate.accept(throwable);
        }

        if (throwable instanceof CancellationException) {
            logger.debug("Cancelled (lifecycle): {}", tag);
        } else {
            logger.error("Failed: [{}]\n", tag, throwable);
            if (reportToCrashlytics) {
                Analytics.hub().notifyError(throwable);
            }
            if (fallback != null) {
                fallback.accept(throwable);
            }
        }
    }
}
