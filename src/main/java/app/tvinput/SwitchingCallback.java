package app.tvinput;

import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import androidx.leanback.widget.GuidedAction;

import app.auth.TaskResultListener;
import app.events.CustomEvent;
import app.functions2.BugReport;
import app.playlist.PlaylistOverviewBase;

import by.rennelor.analytics.TrackedGuidedStepFragment;
import by.rennelor.billing.BillingOperationException;
import by.rennelor.bugreport.BugReporter;
import by.rennelor.epg.jtv.JtvParserRx;
import by.rennelor.iptv4atv.ui.main.SendBugReportFragment;
import by.rennelor.iptv4atv.ui.main.UserAccountFragment;
import by.rennelor.iptv4atv.ui.setup.PlaylistInstallationSummaryFragment;
import by.rennelor.iptv4atv.ui.setup.PlaylistSelectorFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetailsParams;

import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.CompletableOnSubscribe;
import io.reactivex.rxjava3.core.Single;
import by.rennelor.iptv4atv.tvinput.tvcontract.InstallationLock;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Supplier;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One object for several small callbacks of the screens and the installer, chosen by kind; first,
 * second and third are cast to what the kind expects. The same kind number means unrelated things
 * in accept and subscribe.
 *
 * <p>accept: 1 fills the bug report form with its stored (email, username) defaults; 2 and 3 log
 * that the billing entry point became visible on the account or installation summary screen; 4
 * hands a generated playlist overview to the playlist selector.
 *
 * <p>subscribe: 2 runs an install chain under the installation lock; 13 queries the details of the given SKUs of one type.
 */
public final class SwitchingCallback implements Consumer, SingleOnSubscribe, CompletableOnSubscribe, Supplier {

    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public SwitchingCallback(int kind, Object first, Object second, Object third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void accept(Object obj) {
        switch (kind) {
            case 0: {
                // The TV session's voice switch workaround: the system set the session's volume
                // to 0 right after the device went into a voice audio mode. Unless the device's
                // own volume is down too, the session keeps its sound; the first such switch is
                // logged.
                by.rennelor.iptv4atv.tvinput.service.TvSession session =
                        (by.rennelor.iptv4atv.tvinput.service.TvSession) first;
                java.util.concurrent.atomic.AtomicBoolean voiceSwitched =
                        (java.util.concurrent.atomic.AtomicBoolean) second;
                audio.VolumeMonitor volumeMonitor = (audio.VolumeMonitor) third;
                if (volumeMonitor.getVolume() > 0) {
                    if (voiceSwitched.compareAndSet(false, true)) {
                        session.logger.debug("Muted on a voice switch ({}). Keep the volume.", obj);
                    }
                    session.setVolume(1.0f);
                }
                break;
            }
            case 1: {
                SendBugReportFragment fragment = (SendBugReportFragment) first;
                GuidedAction emailAction = (GuidedAction) second;
                GuidedAction usernameAction = (GuidedAction) third;
                Pair defaults = (Pair) obj;
                // The stored values go through the same defaults as typed input, so an empty one
                // keeps the field's prompt.
                emailAction.setDescription(fragment.emailOrDefault((String) defaults.first));
                emailAction.setEditDescription((String) defaults.first);
                usernameAction.setDescription(fragment.usernameOrDefault((String) defaults.second));
                usernameAction.setEditDescription((String) defaults.second);
                fragment.notifyActionChanged(fragment.findActionPositionById(emailAction.getId()));
                fragment.notifyActionChanged(fragment.findActionPositionById(usernameAction.getId()));
                break;
            }
            case 2: {
                UserAccountFragment fragment = (UserAccountFragment) first;
                logEntryPointVisible(fragment, (String) second, (String) third);
                // Sent once per screen state; the flag is saved with the instance state.
                fragment.billingVisibilitySent = true;
                break;
            }
            case 3: {
                PlaylistInstallationSummaryFragment fragment = (PlaylistInstallationSummaryFragment) first;
                logEntryPointVisible(fragment, (String) second, (String) third);
                fragment.billingVisibilitySent = true;
                break;
            }
            default: {
                PlaylistSelectorFragment fragment = (PlaylistSelectorFragment) first;
                Uri src = (Uri) second;
                fragment.onPlaylistReady(src, (PlaylistOverviewBase) obj);
                break;
            }
        }
    }

    /**
     * Logs eventName with the screen's name under screenParam.
     */
    public static void logEntryPointVisible(TrackedGuidedStepFragment fragment, String screenParam, String eventName) {
        Bundle params = new Bundle(1);
        params.putString(screenParam, fragment.screenName);
        fragment.logEvent(new CustomEvent(params, eventName));
    }

    @Override
    public void subscribe(SingleEmitter emitter) {
        switch (kind) {
            case 13: {
                BillingClient client = (BillingClient) first;
                List<String> skus = (List<String>) second;
                String skuType = (String) third;
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build();
                // Any response other than OK fails the single; a missing list counts as empty.
                client.querySkuDetailsAsync(params, (result, details) -> {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        emitter.onSuccess(details == null ? Collections.emptyList() : details);
                    } else {
                        emitter.tryOnError(new BillingOperationException("Failed to query SKU details.", result.getResponseCode()));
                    }
                });
                break;
            }
            default: {
                // second is the install chain, run under the installation lock: while another
                // installation, update or clean-up holds it, the install fails with
                // AlreadyLockedException. Disposing the created Single disposes the chain.
                try {
                    InstallationLock.acquire();
                } catch (InstallationLock.AlreadyLockedException e) {
                    emitter.tryOnError(e);
                    break;
                }
                Single stage = ((Single) second).doFinally(InstallationLock::release);
                emitter.setDisposable(stage.subscribe(emitter::onSuccess, error -> emitter.tryOnError((Throwable) error)));
                break;
            }
        }
    }

    /**
     * Kind 0 (SwitchFunction kind 1): registers the bug report in second through the callable
     * function of the reporter in first, with the uploaded attachment in third; the reporter's
     * onRegistrationComplete signals the emitter.
     */
    @Override
    public void subscribe(CompletableEmitter emitter) {
        BugReporter reporter = (BugReporter) first;
        BugReport report = (BugReport) second;
        String attachment = (String) third;
        Map<String, Object> data = new HashMap<>();
        data.put("username", report.username);
        data.put("email", report.email);
        data.put("message", report.message);
        data.put("attachment", attachment);
        String functionName = reporter.context.getString(by.rennelor.soltedor.R.string.ff_bug_report_register);
        reporter.functions.getHttpsCallable(functionName)
                .call(data)
                .addOnCompleteListener(new TaskResultListener(emitter, 1));
    }

    /**
     * Kind 2 (SwitchFunction kind 12): the parse state of one JTV guide, the NDX index in first and
     * the PDT data in second, titles decoded with the charset named in third.
     */
    @Override
    public Object get() {
        return new JtvParserRx.JtvParseState((InputStream) first, (InputStream) second, (String) third);
    }
}
