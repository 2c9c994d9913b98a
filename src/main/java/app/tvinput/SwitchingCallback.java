package app.tvinput;

import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import androidx.leanback.widget.GuidedAction;

import app.events.CustomEvent;
import app.playlist.PlaylistOverviewBase;

import by.rennelor.analytics.TrackedGuidedStepFragment;
import by.rennelor.billing.BillingOperationException;
import by.rennelor.iptv4atv.ui.main.SendBugReportFragment;
import by.rennelor.iptv4atv.ui.main.UserAccountFragment;
import by.rennelor.iptv4atv.ui.setup.PlaylistInstallationSummaryFragment;
import by.rennelor.iptv4atv.ui.setup.PlaylistSelectorFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetailsParams;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.Collections;
import java.util.List;

/**
 * One object for several small callbacks of the screens and the installer, chosen by kind; first,
 * second and third are cast to what the kind expects. The same kind number means unrelated things
 * in accept and subscribe.
 *
 * <p>accept: 1 fills the bug report form with its stored (email, username) defaults; 2 and 3 log
 * that the billing entry point became visible on the account or installation summary screen; 4
 * hands a generated playlist overview to the playlist selector.
 *
 * <p>subscribe: 2 runs an install chain; 13 queries the details of the given SKUs of one type.
 */
public final class SwitchingCallback implements Consumer, SingleOnSubscribe {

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
                // second is the install chain; disposing the created Single disposes the chain.
                Single stage = (Single) second;
                emitter.setDisposable(stage.subscribe(emitter::onSuccess, error -> emitter.tryOnError((Throwable) error)));
                break;
            }
        }
    }
}
