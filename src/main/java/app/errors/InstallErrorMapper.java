/*
 * Turns an installation failure into an ErrorMessage.Builder carrying description and hint text.
 * ErrorClassifier runs first, and if it handles the error its builder is returned unchanged.
 * Otherwise the checks run in a fixed order and errorMapped makes the first match win. SQLite
 * failures are examined last, on the unwrapped root, and only ever set a hint. An error that
 * matches nothing comes back exactly as ErrorMessage.create built it.
 */
package app.errors;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;

import exceptions.ExceptionHelper;

import app.error.ErrorMessage;

import by.rennelor.iptv4atv.tvinput.tvcontract.InstallationLock;
import by.rennelor.iptv4atv.tvinput.tvcontract.epg.EpgStreamHelper$NotEpgException;
import by.rennelor.soltedor.R;
import by.rennelor.uri.UriUtils;

import device.DeviceInfo;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.NoSuchElementException;

import common.ThrowableUnwrapper;

import org.apache.commons.io.FileUtils;

public final class InstallErrorMapper {

    public static ErrorMessage.Builder mapInstallError(Context context, Uri uri, Throwable err) {
        ErrorMessage.Builder builder = ErrorMessage.create(err);

        if (ErrorClassifier.classifyError(builder, err)) {
            return builder;
        }

        boolean errorMapped = false;

        InterruptedIOException interrupted = ExceptionHelper.findCause(
                err, InterruptedIOException.class
        );
        if (interrupted != null) {
            // The description shows how many bytes moved before the interruption, formatted by
            // FileUtils.byteCountToDisplaySize; for example, 2048 becomes "2 KB".
            builder.description = context.getString(
                    R.string.err_interrupted_desc,
                    FileUtils.byteCountToDisplaySize(interrupted.bytesTransferred)
            );
            errorMapped = true;
        }

        if (!errorMapped && err instanceof InstallationLock.AlreadyLockedException) {
            builder.descriptionResId = R.string.err_installation_in_progress_desc;
            builder.hintResId = R.string.err_installation_in_progress_hint;
            errorMapped = true;
        }

        // Applies only to content URIs, and only when err itself (not a cause) is an IOException
        // or SecurityException. Any other scheme with the same error falls through to the later
        // checks.
        if (!errorMapped
                && UriUtils.isContentUri(uri)
                && (err instanceof IOException || err instanceof SecurityException)) {

            builder.descriptionResId = R.string.err_install_content_not_accessible_desc;
            builder.hintResId = R.string.err_install_content_not_accessible_hint;
            errorMapped = true;
        }

        // An empty result surfaces as a bare NoSuchElementException and is reported as an empty
        // playlist, with no hint.
        if (!errorMapped && err instanceof NoSuchElementException) {
            builder.descriptionResId = R.string.err_empty_playlist_desc;
            errorMapped = true;
        }

        if (!errorMapped && err instanceof EpgStreamHelper$NotEpgException) {
            builder.descriptionResId = R.string.err_epg_is_invalid_desc;
            builder.hintResId = R.string.err_epg_is_invalid_hint;
            errorMapped = true;
        }

        if (!errorMapped) {
            // Unlike the instanceof checks above, this one tests the value returned by
            // ThrowableUnwrapper.unwrap rather than err itself.
            Throwable root = ThrowableUnwrapper.unwrap(err);

            if (root instanceof SQLiteException) {
                String message = root.getMessage();
                // A full database or a broken transaction state in the system TV database.
                if (root instanceof SQLiteFullException
                        || (message != null
                        && message.contains("cannot rollback - no transaction is active (code 1)"))) {

                    // On devices flagged by DeviceInfo.IS_PHILIPS_OR_TPM, the hint is formatted
                    // with a link string resource. Elsewhere it is the low-disk hint. Any other
                    // SQLite error leaves the hint unset.
                    if (DeviceInfo.IS_PHILIPS_OR_TPM) {
                        builder.hint = context.getString(R.string.err_philips_tif_db_hint,
                                context.getString(R.string.iptv_philips_tif_db_issue_link)
                        );
                    } else {
                        builder.hintResId = R.string.err_system_low_disk_hint;
                    }
                }
            }
        }

        return builder;
    }
}
