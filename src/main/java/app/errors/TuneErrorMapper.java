/*
 * Builds the user-facing message for a failed tune request. It picks a description from the type
 * of err itself and fills in a readable form of the URI from describeUri. describeUri shortens TV
 * provider content URIs and falls back to the URI's string form for anything else. Only the
 * invalid-channel case, and a missing entry whose URI is a channel URI, add a hint.
 */
package app.errors;

import android.content.ContentResolver;
import android.content.Context;
import android.media.tv.TvContract;
import android.net.Uri;
import android.text.TextUtils;

import app.error.ErrorMessage;

import by.rennelor.iptv4atv.tvinput.service.exceptions.DbEntryNotFoundException;
import by.rennelor.iptv4atv.tvinput.service.exceptions.InvalidChannelException;
import by.rennelor.soltedor.R;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

import app.util.StringUtils;
import com.google.common.base.Splitter;

import com.google.common.collect.Lists;

import checks.Assertions;

import validation.ChannelValidator;

public final class TuneErrorMapper {

    public static ErrorMessage.Builder mapTuneError(Context context, Uri uri, Throwable err) {
        ErrorMessage.Builder builder =
                ErrorMessage.create(err);

        // Checks test err directly, not its causes, so a wrapped TimeoutException falls through to
        // the generic tune-failed text.
        if (err instanceof TimeoutException) {
            builder.description = context.getString(R.string.err_tune_timeout_desc, describeUri(uri));
        } else if (err instanceof InvalidChannelException) {
            builder.description = context.getString(
                    R.string.err_tune_invalid_channel_desc,
                    ((InvalidChannelException) err).channelId
            );
            builder.hintResId = R.string.err_tune_unknown_channel_hint;
        } else if (err instanceof DbEntryNotFoundException) {
            DbEntryNotFoundException dbEvent = (DbEntryNotFoundException) err;
            // The text names dbEvent.uri, the entry that was not found, rather than the uri passed
            // in.
            builder.description = context.getString(
                    R.string.err_tune_db_entry_not_found_desc,
                    describeUri(dbEvent.uri)
            );
            if (ChannelValidator.isChannelUri(dbEvent.uri)) {
                builder.hintResId = R.string.err_tune_unknown_channel_hint;
            }
        } else {
            builder.description = context.getString(R.string.err_tune_failed_desc, describeUri(uri));
        }

        return builder;
    }

    public static String describeUri(Uri uri) {
        if (uri != null
                && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                && TvContract.AUTHORITY.equals(uri.getAuthority())) {
            String path = uri.getPath();
            String query = uri.getQuery();
            if (!StringUtils.isNullOrEmpty(query)) {
                return String.format(Locale.US, "%s?%s", path, query);
            } else if (StringUtils.isNullOrEmpty(path)) {
                return "";
            } else {
                // A TV provider path is expected to have exactly two segments, shown as "first:second".
                List<String> parts = Lists.newArrayList(
                        Splitter.on("/").omitEmptyStrings().split(path)
                );
                // A path with any other number of non-empty segments, such as /channel/42/logo,
                // fails this check.
                Assertions.checkArgument(parts.size() == 2, "An unexpected path: %s", path);
                return TextUtils.join(":", parts);
            }
        } else {
            // Covers null and every URI outside the TV provider; String.valueOf turns null into
            // the text "null".
            return String.valueOf(uri);
        }
    }
}
