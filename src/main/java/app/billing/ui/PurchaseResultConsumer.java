/*
 * Handles the outcome of starting a subscription purchase for one SKU; the type given to the
 * constructor chooses the branch. Type 0 receives a Boolean on success, logs a custom event
 * carrying the SKU and sets the fragment's visibilitySent flag. Any other type receives the
 * failure: it logs the error, shows an error toast with a purchase-specific title while the
 * fragment still has a context, and reports the error to the analytics hub.
 */
package app.billing.ui;

import android.content.Context;

import analytics.Analytics;

import by.rennelor.iptv4atv.ui.billing.AppInstanceIsUnknownException;
import by.rennelor.iptv4atv.ui.billing.AppInstanceWasNotRegisteredException;
import by.rennelor.iptv4atv.ui.billing.BillingLandingFragment;
import by.rennelor.soltedor.R;

import app.error.ErrorMessage;

import app.errors.ErrorClassifier;

import app.events.CustomEvent;

import org.apache.commons.lang3.exception.ExceptionUtils;

import io.reactivex.rxjava3.functions.Consumer;

import app.toast.ToastUtils;

public final class PurchaseResultConsumer implements Consumer {

    public final BillingLandingFragment fragment;
    public final String sku;

    public final int type;

    public PurchaseResultConsumer(BillingLandingFragment fragment, final String sku, int type) {
        this.type = type;
        this.fragment = fragment;
        this.sku = sku;
    }

    @Override
    public void accept(final Object obj) {
        switch (type) {
            case 0: {
                final Boolean value = (Boolean) obj;
                fragment.logEvent(new CustomEvent(null,
                        sku));
                fragment.visibilitySent = true;
                break;
            }
            default: {
                final Throwable error = (Throwable) obj;

                // The throwable comes after the single {} placeholder is filled, so SLF4J logs it
                // with its stack trace.
                BillingLandingFragment.LOG.error("Failed to start purchasing flow for subscription [{}].\n", sku, error);

                // getContext returns null once the fragment is detached. In that case no toast is
                // shown, but the error is still reported below.
                final Context context = fragment.getContext();

                if (context != null) {
                    ErrorMessage.Builder errorMessage = ErrorMessage.create(error);
                    // The app-instance checks run only when the classifier did not handle the
                    // error, so they never override its result.
                    boolean classified = ErrorClassifier.classifyError(errorMessage, error);

                    if (!classified) {
                        // throwableOfType searches the whole cause chain, so these exceptions also
                        // match when they are wrapped inside another error.
                        if (ExceptionUtils.throwableOfType(error, AppInstanceIsUnknownException.class) != null) {
                            errorMessage.descriptionResId = R.string.err_billing_iid_is_unknown;
                            errorMessage.hintResId = R.string.err_contact_soltedor_hint;

                        } else if (ExceptionUtils.throwableOfType(error, AppInstanceWasNotRegisteredException.class) != null) {
                            errorMessage.descriptionResId = R.string.err_billing_iid_not_registered;
                            errorMessage.hintResId = R.string.err_contact_soltedor_hint;

                        }
                    }

                    // The title is set after classification, so it replaces whatever title the
                    // builder held before.
                    errorMessage.titleResId = R.string.err_billing_failed_to_start_purchase;

                    ToastUtils.showError(context, errorMessage.build(context));
                }

                Analytics.hub().notifyError(error);
            }
        }
    }
}
