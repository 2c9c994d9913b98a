/*
 * Turns a playback failure into an ErrorMessage.Builder that carries a user-facing description and
 * hint, given as resource ids or formatted strings. A null cause yields an empty builder.
 * Otherwise the cause is unwrapped, and out-of-memory and ErrorClassifier get the first say. A
 * fixed chain of checks then runs, each returning on its first match: some test the unwrapped
 * exception with instanceof, and others search the whole cause chain with CauseFinder. The UDP and
 * generic HTTP branches also read the device's active network to choose between stream-specific
 * and no-connection texts. An unmatched cause gets the builder from ErrorMessage.create with no
 * fields set here.
 */
package app.errors;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import analytics.Analytics;

import by.rennelor.iptv4atv.player.StreamEndedUnexpectedlyException;
import by.rennelor.iptv4atv.player.UnsupportedStreamException;
import by.rennelor.iptv4atv.player.source.MediaStreamIsEmptyException;
import by.rennelor.iptv4atv.player.source.MediaStreamIsHtmlException;
import by.rennelor.iptv4atv.player.source.UnsupportedStreamSourceException;
import by.rennelor.iptv4atv.tvinput.service.exceptions.InvalidOverlayDimensionsException;
import by.rennelor.iptv4atv.tvinput.service.exceptions.RecordingExpiredException;
import by.rennelor.iptv4atv.tvinput.service.exceptions.UnexpectedAudioMuteException;
import by.rennelor.iptv4atv.tvinput.service.exceptions.UnsupportedAudioException;
import by.rennelor.iptv4atv.tvinput.service.exceptions.UnsupportedTracksException;
import by.rennelor.iptv4atv.tvinput.service.exceptions.UnsupportedVideoException;
import by.rennelor.soltedor.R;

import causes.CauseFinder;

import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistTracker;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.UdpDataSource;

import enums.FlatBufferEnums;

import app.error.ErrorMessage;

import app.fcm.MultiEventHandler;

import format.DisplayFormat;

import com.google.common.collect.Iterables;

import java.util.List;

import javax.net.ssl.SSLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import settings.AppSettings;

import stream.StreamTypeUtils;

import throwables.ThrowableUnwrapper;

import app.tvinput.tasks.LabelFunction;

/**
 * Holds only static members and keeps no state between calls.
 */
public final class PlaybackErrorMapper {

    /**
     * Used only to warn about HTTP response codes below 400.
     */
    public static final Logger logger = LoggerFactory.getLogger("PlaybackErrors");

    /**
     * The order of checks decides the result, since the first match returns. For example,
     * ExoPlayer's InvalidResponseCodeException is a subclass of HttpDataSourceException, so it
     * must be handled before the generic HTTP branch near the end. The context is used for string
     * formatting and for the connectivity service.
     */
    public static ErrorMessage.Builder toErrorInfo(Context context, Throwable rootCause) {
        // A null cause returns a fresh builder without calling ErrorMessage.create.
        if (rootCause == null) {
            return new ErrorMessage.Builder();
        }

        final ErrorMessage.Builder errorMessage = ErrorMessage.create(rootCause);

        // Every instanceof test below uses this unwrapped value. The CauseFinder lookups start
        // again from rootCause and search its chain.
        Throwable ex = ThrowableUnwrapper.unwrap(rootCause);

        // Checked before the classifier and every other branch, so no further work is done once
        // memory has run out.
        if (ex instanceof OutOfMemoryError) {
            // no more memory.
            errorMessage.descriptionRes = R.string.err_oom_error_desc;
            errorMessage.hintRes = R.string.err_oom_error_hint;
            return errorMessage;
        }

        // A true result means the classifier has already filled the builder, so none of the later
        // checks apply.
        if (ErrorClassifier.classifyError(errorMessage, rootCause)) {
            return errorMessage;
        }

        if (ex instanceof UnsupportedStreamSourceException) {
            UnsupportedStreamSourceException unsupportedSource = (UnsupportedStreamSourceException) ex;

            // The description is a formatted string rather than a resource id, because the stream
            // type's name is inserted into it.
            errorMessage.description =
                context.getString(R.string.err_unsupported_stream_type_desc, StreamTypeUtils.typeName(unsupportedSource.sourceType));

            // RTP sources get a dedicated hint.
            if (unsupportedSource.sourceType == 6) {
                errorMessage.hintRes = R.string.err_unsupported_stream_rtp_hint;
            }

            return errorMessage;
        } else if (ex instanceof UnsupportedStreamException) {
            errorMessage.descriptionRes = R.string.err_unsupported_stream_desc;
            return errorMessage;
        }

        // Matches a UDP failure anywhere in the cause chain, ahead of the HTML, format and parser
        // checks below.
        UdpDataSource.UdpDataSourceException udpDataSourceException =
            (UdpDataSource.UdpDataSourceException) CauseFinder.find(rootCause, UdpDataSource.UdpDataSourceException.class);
        if (udpDataSourceException != null) {
            // If the service is unavailable, connectedNetwork stays null and the error is reported
            // as no connection.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo connectedNetwork = null;
            if (connectivityManager != null) {
                connectedNetwork = connectivityManager.getActiveNetworkInfo();
            }

            // The network must be present, available and connected all at once. A connected Wi-Fi
            // network gets the not-ethernet hint, a connected Ethernet link gets the plain UDP
            // hint, and no active network gets the no-connection pair.
            if (connectedNetwork != null && connectedNetwork.isAvailable() && connectedNetwork.isConnected()) {
                if (connectedNetwork.getType() != ConnectivityManager.TYPE_ETHERNET) {
                    errorMessage.descriptionRes = R.string.err_udp_problem_desc;
                    errorMessage.hintRes = R.string.err_udp_problem_not_ethernet_hint;
                } else {
                    errorMessage.descriptionRes = R.string.err_udp_problem_desc;
                    errorMessage.hintRes = R.string.err_udp_problem_hint;
                }
            } else {
                errorMessage.descriptionRes = R.string.err_no_connection_desc;
                errorMessage.hintRes = R.string.err_no_connection_hint;
            }

            return errorMessage;
        }

        if (ex instanceof MediaStreamIsHtmlException) {
            errorMessage.descriptionRes = R.string.err_media_stream_is_html;
            return errorMessage;
        } else if (ex instanceof MediaStreamIsEmptyException) {
            errorMessage.descriptionRes = R.string.err_media_stream_is_empty;
            return errorMessage;
        }

        if (ex instanceof UnrecognizedInputFormatException) {
            errorMessage.descriptionRes = R.string.err_unrecognized_stream_desc;
            return errorMessage;
        } else if (ex != null && ex.getClass().getName().equals("com.google.android.exoplayer2.extractor.flv.TagPayloadReader$UnsupportedFormatException")) {
            errorMessage.description = context.getString(R.string.err_unsupported_stream_type_desc, "FLV");
            return errorMessage;
        }

        // Any ParserException in the chain counts, even when the unwrapped exception is something
        // else.
        ParserException parserException = (ParserException) CauseFinder.find(rootCause, ParserException.class);
        if (parserException != null) {
            // parser error.
            errorMessage.descriptionRes = R.string.err_exoplayer_parser_error_desc;
            return errorMessage;
        }

        if (ex instanceof HlsPlaylistTracker.PlaylistResetException) {
            errorMessage.descriptionRes = R.string.err_exoplayer_hls_reset_error_desc;
            return errorMessage;
        } else if (ex instanceof HlsPlaylistTracker.PlaylistStuckException) {
            errorMessage.descriptionRes = R.string.err_exoplayer_hls_stuck_error_desc;
            return errorMessage;
        }

        if (ex instanceof HttpDataSource.InvalidResponseCodeException) {
            HttpDataSource.InvalidResponseCodeException invalidResponseCode = (HttpDataSource.InvalidResponseCodeException) ex;
            // The helpdesk hint is the default, and the 401, 403, 404 and 5xx branches replace it.
            errorMessage.hintRes = R.string.err_contact_iptv_helpdesk_hint;

            int descResId;
            // For example, 302 logs a warning and uses the generic text with the helpdesk hint.
            // 401 gets its own pair of texts, 404 gets a not-found hint, 418 uses the generic
            // text, 503 gets the 5xx hint, and 600 or above keeps the generic text and helpdesk
            // hint.
            if (invalidResponseCode.responseCode < 400) {
                logger.warn("Unexpected http status code: {} ({})", invalidResponseCode.responseCode, invalidResponseCode.responseMessage);
                descResId = R.string.err_exoplayer_invalid_response_client_error_desc;
            } else if (invalidResponseCode.responseCode < 500) {
                int statusCode = invalidResponseCode.responseCode;
                if (statusCode == 401) {
                    errorMessage.hintRes = R.string.err_exoplayer_invalid_response_client_unauthorized_hint;
                    descResId = R.string.err_exoplayer_invalid_response_client_unauthorized_desc;
                } else if (statusCode == 403) {
                    // Compares the player's network options from the app settings against a
                    // MultiEventHandler built with 2. A match selects the forbidden hint, and no
                    // match selects the single-connection variant.
                    final boolean isSingleStream = FlatBufferEnums.matches(
                        ((AppSettings) Analytics.Holder.provider().get()).player().network().options(),
                        new MultiEventHandler(2)
                    );

                    if (isSingleStream) {
                        errorMessage.hintRes = R.string.err_exoplayer_invalid_response_client_forbidden_hint;
                    } else {
                        errorMessage.hintRes = R.string.err_exoplayer_invalid_response_client_forbidden_single_connection_hint;
                    }
                    descResId = R.string.err_exoplayer_invalid_response_client_forbidden_desc;
                } else if (statusCode == 404) {
                    errorMessage.hintRes = R.string.err_exoplayer_invalid_response_client_not_found_hint;
                    descResId = R.string.err_exoplayer_invalid_response_client_error_desc;
                } else {
                    descResId = R.string.err_exoplayer_invalid_response_client_error_desc;
                }
            } else if (invalidResponseCode.responseCode < 600) {
                errorMessage.hintRes = R.string.err_http_5xx_hint;
                descResId = R.string.err_exoplayer_invalid_response_client_error_desc;
            } else {
                descResId = R.string.err_exoplayer_invalid_response_client_error_desc;
            }

            // A null status message becomes "" so that the format argument is always a string.
            String statusMessage = invalidResponseCode.responseMessage == null ? "" : invalidResponseCode.responseMessage;
            // Each description resource chosen above is formatted with the numeric code first and
            // the status message second.
            errorMessage.description = context.getString(descResId, invalidResponseCode.responseCode, statusMessage);
            return errorMessage;
        }

        if (ex instanceof StreamEndedUnexpectedlyException) {
            errorMessage.descriptionRes = R.string.err_stream_ended_unexpectedly_desc;
            return errorMessage;
        }

        SSLException sslException = (SSLException) CauseFinder.find(rootCause, SSLException.class);
        if (sslException != null) {
            errorMessage.descriptionRes = R.string.err_ssl_desc;
            errorMessage.hintRes = R.string.err_ssl_hint;

            return errorMessage;
        }

        if (ex instanceof InvalidOverlayDimensionsException) {
            errorMessage.descriptionRes = R.string.err_invalid_surface_desc;
            errorMessage.hintRes = R.string.err_invalid_surface_hint;

            return errorMessage;
        } else if (ex instanceof UnexpectedAudioMuteException) {
            errorMessage.descriptionRes = R.string.err_muted_unexpectedly_desc;
            errorMessage.hintRes = R.string.err_muted_unexpectedly_hint;

            return errorMessage;
        }

        if (ex instanceof UnsupportedTracksException) {
            errorMessage.descriptionRes = R.string.err_unsupported_stream_desc;
            return errorMessage;
        } else if (ex instanceof UnsupportedVideoException) {
            errorMessage.descriptionRes = R.string.err_unsupported_video_desc;
            return errorMessage;
        } else if (ex instanceof UnsupportedAudioException) {
            // The description becomes the title, a newline, and the track labels produced by
            // LabelFunction(7) joined with ", ". Two tracks labelled A and B give "title\nA, B".
            String title = context.getString(R.string.err_unsupported_audio_desc);
            LabelFunction labelFunction = new LabelFunction(7);
            List tracks = ((UnsupportedAudioException) ex).tracks;

            errorMessage.description =
                title + "\n" + TextUtils.join(", ", Iterables.transform(tracks, labelFunction));

            // The hint is added only when the audio mode setting equals 1. Otherwise only the
            // description is set.
            if (((AppSettings) Analytics.Holder.provider().get()).player().audio().mode() == 1) {
                errorMessage.hintRes = R.string.err_unsupported_audio_hint;
            }

            return errorMessage;
        }

        if (ex instanceof RecordingExpiredException) {
            // The expiration time is rendered through DisplayFormat and inserted into the message.
            errorMessage.description =
                context.getString(
                    R.string.err_recording_expired,
                    DisplayFormat.format(((RecordingExpiredException) ex).expirationTime)
                );

            return errorMessage;
        }

        // Covers the three AudioSink failures. No description is set here, and a hint is added
        // only when the audio options match a MultiEventHandler built with 3.
        if (ex instanceof AudioSink.ConfigurationException || ex instanceof AudioSink.InitializationException || ex instanceof AudioSink.WriteException) {
            final boolean isTunneledAudio = FlatBufferEnums.matches(
                ((AppSettings) Analytics.Holder.provider().get()).player().audio().options(),
                new MultiEventHandler(3)
            );
            if (isTunneledAudio) {
                errorMessage.hintRes = R.string.err_audio_sink_error_tunneled_hint;
            }

            return errorMessage;
        }

        // the most generic EXO http error
        HttpDataSource.HttpDataSourceException httpDataSourceException =
            (HttpDataSource.HttpDataSourceException) CauseFinder.find(rootCause, HttpDataSource.HttpDataSourceException.class);
        // This fallback is reached only when none of the specific checks above matched, and it
        // searches the whole cause chain.
        if (httpDataSourceException != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo connectedNetwork = null;
            if (connectivityManager != null) {
                connectedNetwork = connectivityManager.getActiveNetworkInfo();
            }

            if (connectedNetwork != null && connectedNetwork.isAvailable() && connectedNetwork.isConnected()) {
                // When the network is up and the failure type is not TYPE_OPEN, nothing is added
                // and the builder returns unchanged.
                if (httpDataSourceException.type == HttpDataSource.HttpDataSourceException.TYPE_OPEN) {
                    errorMessage.hintRes = R.string.err_exoplayer_http_data_source_open_error_hint;

                    final String message = httpDataSourceException.getMessage();
                    final Throwable cause = httpDataSourceException.getCause();

                    // When a cause exists, a message equal to cause.toString() adds nothing. When
                    // there is no cause, an empty or null message adds nothing. In either case the
                    // generic open-error text is used.
                    final boolean descriptionContainsNoUsefulInfo =
                        cause != null
                            ? TextUtils.equals(message, cause.toString())
                            : TextUtils.isEmpty(message);

                    if (descriptionContainsNoUsefulInfo) {
                        // Message adds nothing beyond the cause, so use the generic description.
                        errorMessage.descriptionRes = R.string.err_exoplayer_http_data_source_open_error_desc;
                    } else {
                        // Show the exception's own message.
                        errorMessage.description = httpDataSourceException.getLocalizedMessage();
                    }
                }
            } else {
                errorMessage.descriptionRes = R.string.err_no_connection_desc;
                errorMessage.hintRes = R.string.err_no_connection_hint;
            }

            return errorMessage;
        }

        // No branch matched, so the builder leaves this method without any field set here.
        return errorMessage;
    }
}
