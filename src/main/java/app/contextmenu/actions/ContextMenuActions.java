/*
 * Handles the context menu's preference clicks and Rx callbacks in one class, where the kind field
 * picks the behaviour. On click, kind 1 opens the main menu. Any other kind asks the running
 * session for its current channel and falls back to fragment.cachedChannelId. It then loads that
 * channel's row through ContextMenuMapper kind 2 and feeds the result back into kind 2 here, with
 * kind 3 handed to the error logger. Kind 2 builds a VIEW intent for an external player, with the
 * stream headers appended to the URL; kinds 0 and 1 cache the session channel or react to a lost
 * session by toggling the open-in-other entry.
 */
package app.contextmenu.actions;

import static by.rennelor.iptv4atv.ui.context.ContextMenuFragmentContainer.LOG;
import static checks.Assertions.assertThat;

import analytics.Analytics;
import app.error.ErrorMessage;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Consumer;
import okhttp3.Headers;
import app.rx.LoggingErrorConsumerFactory;
import app.analytics3.SwitchFunction;
import app.toast.ToastUtils;
import app.tvcontent.ChannelPlaybackView;
import urlconfig.DefaultUrlConfig;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import androidx.preference.Preference;

import by.rennelor.archive.AutodetectException;
import by.rennelor.iptv.catchup.SrcEvaluateException;
import by.rennelor.iptv4atv.tvinput.service.exceptions.RecordingExpiredException;
import by.rennelor.iptv4atv.tvinput.service.messages.ChannelRequest;
import by.rennelor.iptv4atv.tvinput.service.messages.Messages;
import by.rennelor.iptv4atv.tvinput.tvcontract.InstallationLock;
import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;
import by.rennelor.iptv4atv.tvinput.tvcontract.epg.EpgStreamHelper$NotEpgException;
import by.rennelor.iptv4atv.tvinput.tvcontract.logo.TvContractLogoUtils$LogoHashUpdateException;
import by.rennelor.iptv4atv.ui.context.ContextMenuFragmentContainer.ContextMenuFragment;
import by.rennelor.iptv4atv.ui.main.MainMenuActivity;
import by.rennelor.soltedor.R;
import by.rennelor.uri.UriUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;

import org.slf4j.LoggerFactory;

/**
 * Each instance is built with a fixed kind and keeps the fragment so every callback can reach its
 * context, lifecycle, toasts and cached channel id.
 */
public final class ContextMenuActions implements Consumer, Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Selects the switch branch in every callback; kinds 2 and 3 are also created inside this
     * class for the channel info subscription.
     */
    public final int kind;
    public final ContextMenuFragment fragment;

    public ContextMenuActions(ContextMenuFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (kind) {
            case 1:
                {
                    LOG.debug("Opening main menu from context menu");
                    fragment.showToast(R.string.a_context_menu_event_open_main, null);
                    fragment.startActivity(new Intent(fragment.requireContext(), MainMenuActivity.class));
                    return true;
                }
            default:
                {
                    LOG.debug("Sending current channel to external player");
                    fragment.showToast(R.string.a_context_menu_event_open_ext_player, null);

                    // The external player path relies on a channel id that kind 0 stored earlier,
                    // and kind 0 is also what enables the entry through setOpenInOtherEnabled.
                    assertThat("Unknown current channel", fragment.cachedChannelId != null);

                    // Falls back to the cached channel when the session does not answer
                    final ChannelRequest request = new ChannelRequest(null);
                    final Single response = Messages.request(fragment.requireContext(), request);
                    final SwitchFunction toChannelId = new SwitchFunction(request, 27);
                    final Single channelId = response.map(toChannelId)
                        .onErrorResumeWith(Single.just(fragment.cachedChannelId));
                    final ContextMenuMapper channelLoader = new ContextMenuMapper(fragment, 2);
                    // flatMap passes the Long id to ContextMenuMapper kind 2, which observes that
                    // channel's row as a ChannelPlaybackView.
                    final Observable channelInfo = channelId.flatMap(channelLoader).toObservable();

                    // Results are moved to the main thread because kind 2 starts an activity and
                    // shows toasts, and the stream is bound to the fragment's lifecycle so
                    // requireContext is not called on a detached fragment.
                    channelInfo.observeOn(AndroidSchedulers.mainThread())
                        .compose(fragment.lifecycle.bindToLifecycle())
                        .subscribe(new ContextMenuActions(fragment, 2), LoggingErrorConsumerFactory.create(LOG,
                            "Channel info listener", new ContextMenuActions(fragment, 3)));
                    // Returning true marks the click as handled for the preference framework.
                    return true;
                }
        }
    }

    /**
     * Kind 0 is set as the change listener of the debug overlay switch; the new value is taken as
     * it is.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return true;
    }

    @Override
    public void accept(Object o) throws Throwable {
        // The type of o depends on kind: ChannelPlaybackView for 2, Long for 0, and Throwable for
        // 1 and every other kind.
        switch (kind) {
            case 2:
                {
                    ChannelPlaybackView channel = (ChannelPlaybackView) o;
                    final Context activity = fragment.requireContext();

                    String url = channel.getOptions().getSrc();
                    final String userAgent = channel.getOptions().getHttpUserAgent();
                    final String referer = channel.getOptions().getHttpReferrer();
                    // Passes the stream headers to the external player as a "url|name=value&..." suffix
                    if (userAgent != null || referer != null) {
                        Headers.Builder headersBuilder = new Headers.Builder();
                        if (userAgent != null) {
                            headersBuilder.add("User-Agent", userAgent);
                        }
                        if (referer != null) {
                            headersBuilder.add("Referer", referer);
                        }
                        Headers extraHeaders = headersBuilder.build();
                        if (extraHeaders.size() != 0) {
                            // Empty headers are the default when the URL has no suffix or cannot
                            // be parsed, so an unparsable suffix is dropped instead of being kept.
                            Headers urlHeaders = DefaultUrlConfig.EMPTY_HEADERS;
                            try {
                                Pair pair = UriUtils.parseUrlWithHeaders(url);
                                if (pair != null) {
                                    urlHeaders = (Headers) pair.second;
                                }
                            } catch (UriUtils.BadUrlException e) {
                                LoggerFactory.getLogger("UriUtils")
                                    .warn("Error while extracting headers from {}. Trim them all", url);
                            }
                            int indexOf = url.indexOf('|');
                            if (indexOf != -1) {
                                url = url.substring(0, indexOf);
                            }
                            // Combines the headers already in the URL with the user agent and
                            // referer; the order and the handling of duplicates come from
                            // mergeHeaders.
                            Headers headers = DefaultUrlConfig.mergeHeaders(urlHeaders, extraHeaders);
                            if (headers.size() != 0) {
                                StringBuilder builder = new StringBuilder(url.length() + 128);
                                builder.append(url);
                                builder.append("|");
                                int count = headers.size();
                                for (int i = 0; i != count; i++) {
                                    String name = headers.name(i);
                                    String value = headers.value(i);
                                    try {
                                        // Values are form-encoded so '&', '=' and spaces cannot
                                        // break the suffix, e.g. "Foo Bar/1" becomes
                                        // "Foo+Bar%2F1".
                                        value = URLEncoder.encode(value, "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        LoggerFactory.getLogger("UriUtils")
                                            .error("Failed to encode header value: {}. Ignore.", value);
                                        continue;
                                    }
                                    builder.append(name);
                                    // A header with an empty value is written as its bare name,
                                    // without '='.
                                    if (!value.isEmpty()) {
                                        builder.append("=");
                                        builder.append(value);
                                    }
                                    // '&' goes only between entries, so two headers give a URL of
                                    // the form "url|User-Agent=A&Referer=B".
                                    if (i < count - 1) {
                                        builder.append("&");
                                    }
                                }
                                url = builder.toString();
                            }
                        }
                    }

                    Uri httpUri = Uri.parse(url);
                    Intent i = new Intent(Intent.ACTION_VIEW, httpUri);
                    i.setDataAndTypeAndNormalize(httpUri, "video/*");

                    LOG.debug("Opening in other with: {}", i);
                    try {
                        activity.startActivity(i);
                    } catch (Exception ee) {
                        LOG.error("Failed to open in other\n", ee);

                        Analytics.hub().notifyError(ee);

                        ErrorMessage.Builder builder = ErrorMessage.create(ee);
                        // ActivityNotFoundException means no installed app accepts the intent, so
                        // it gets its own title and hint; other failures get only the general
                        // title.
                        if (ee instanceof ActivityNotFoundException) {
                            builder.titleResId = R.string.err_open_in_other_no_activity_title;
                            builder.hintResId = R.string.err_open_in_other_no_activity_hint;
                        } else {
                            builder.titleResId = R.string.err_open_in_other_general_title;
                        }
                        ToastUtils.showError(activity, builder.build(activity));
                    }
                    return;
                }
            default:
                {
                    // Reached for kind 3, the consumer passed to the logging error factory for the
                    // channel info stream, so failures there show the same general open-in-other
                    // error.
                    Throwable error = (Throwable) o;
                    final Context activity = fragment.requireContext();

                    ErrorMessage.Builder builder = ErrorMessage.create(error);
                    builder.titleResId = R.string.err_open_in_other_general_title;

                    ToastUtils.showError(activity, builder.build(activity));
                    return;
                }
            case 0:
                {
                    // Receives each channel id emitted by the session's current channel stream.
                    Long channelId = (Long) o;
                    LOG.debug("Cache current session channel: {}", channelId);

                    fragment.cachedChannelId = channelId;
                    fragment.setOpenInOtherEnabled(true);
                    return;
                }
            case 1:
                {
                    Throwable error = (Throwable) o;
                    // NoResponseException means the session did not answer; the entry then stays
                    // enabled only if a channel id was cached before, and any other error is only
                    // logged.
                    if (error instanceof Messages.NoResponseException) {
                        LOG.debug("Session is dead. Last known channelId: {}", fragment.cachedChannelId);
                        fragment.setOpenInOtherEnabled(fragment.cachedChannelId != null);
                    } else {
                        LoggingErrorConsumerFactory.create(LOG, "Session current channel listener", null).accept(error);
                    }
                    return;
                }
        }
    }
}
