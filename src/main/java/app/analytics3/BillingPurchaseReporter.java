package app.analytics3;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import by.rennelor.soltedor.R;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.firebase.analytics.FirebaseAnalytics;

import analytics.EventSubscriber;
import analytics.EventsHelper;
import io.reactivex.rxjava3.functions.Consumer;
import app.events.PurchaseCancelledEvent;
import app.events.ProductState;
import app.events.PurchaseState;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.core.Observable;

/**
 * Turns billing events into three analytics events: purchase started, purchased and purchase
 * cancelled. Event and parameter names come from string resources read once in the constructor.
 */
public final class BillingPurchaseReporter implements EventSubscriber {

    public final FirebaseAnalytics analytics;

    public final String purchaseStartedEvent;
    public final String purchasedEvent;
    public final String purchaseCancelledEvent;

    public final String skuParam;
    public final String isUpdateParam;
    public final String priceMicrosParam;
    public final String priceCurrencyParam;
    public final String autoRenewingParam;
    public final String purchaseTimeParam;
    public final String orderIdParam;

    public BillingPurchaseReporter(Context context, FirebaseAnalytics analytics) {
        this.analytics = analytics;

        purchaseStartedEvent = context.getString(R.string.fb_billing_purchase_started);
        purchasedEvent = context.getString(R.string.fb_billing_purchased);
        purchaseCancelledEvent = context.getString(R.string.fb_billing_purchase_cancelled);

        skuParam = context.getString(R.string.fb_billing_purchase_sku);
        isUpdateParam = context.getString(R.string.fb_billing_purchase_is_update);
        priceMicrosParam = context.getString(R.string.fb_billing_purchase_price_micros);
        priceCurrencyParam = context.getString(R.string.fb_billing_purchase_price_currency);
        autoRenewingParam = context.getString(R.string.fb_billing_purchased_auto_renewing);
        purchaseTimeParam = context.getString(R.string.fb_billing_purchased_purchase_time);
        orderIdParam = context.getString(R.string.fb_billing_purchased_purchase_order_id);
    }

    /**
     * Wires three consumers. ProductState feeds the started event. withLatestFrom also pairs it with
     * each PurchaseCancelledEvent for the cancelled event, so a cancelled bundle carries the SKU and price
     * of the product that began the flow. PurchaseState alone drives the purchased event.
     */
    @Override
    public <T> void subscribe(@NonNull Observable<T> step) {
        // shared by the started events and the purchase combination below
        Observable<ProductState> productSteps = step
                .compose(EventsHelper.createEmitter(ProductState.class))
                .replay()
                .autoConnect(2);

        productSteps.subscribe(new BillingEventConsumer(true), EventsHelper.processor, Functions.EMPTY_ACTION);

        step
                .compose(EventsHelper.createEmitter(PurchaseState.class))
                .subscribe(new BillingEventConsumer(false), EventsHelper.processor, Functions.EMPTY_ACTION);

        // log purchase cancelled event with extra fields from its origin.
        step.compose(EventsHelper.createEmitter(PurchaseCancelledEvent.class))
                .withLatestFrom(
                productSteps,
                (cancelled, started) -> buildCancelledBundle((PurchaseCancelledEvent) cancelled, (ProductState) started))
                .subscribe(new BillingEventConsumer(null), EventsHelper.processor, Functions.EMPTY_ACTION);
    }

    /**
     * Builds the part shared by the started and purchased bundles: SKU, price in micros and
     * currency code.
     */
    public final Bundle buildPurchaseBundle(SkuDetails skuDetails) {
        // Capacity 8 covers the most keys any caller ends up with: three here plus three more for
        // a purchased event.
        Bundle extra = new Bundle(8);

        String sku = skuDetails.getSku();
        extra.putString(skuParam, sku);

        // Micros are millionths of the currency unit, so a price of 1.99 is sent as 1990000.
        long priceMicros = skuDetails.getPriceAmountMicros();
        extra.putLong(priceMicrosParam, priceMicros);

        String priceCurrency = skuDetails.getPriceCurrencyCode();
        extra.putString(priceCurrencyParam, priceCurrency);

        return extra;
    }

    /**
     * SKU and price come from the started product; the cancelled event
     * has no fields.
     */
    private Bundle buildCancelledBundle(PurchaseCancelledEvent cancelled, ProductState started) {
        Bundle extra = buildPurchaseBundle(started.getSkuDetails());
        return extra;
    }

    private class BillingEventConsumer implements Consumer {
        private final Boolean isStart; // true = started, false = purchased, null = cancelled

        BillingEventConsumer(Boolean isStartEvent) {
            this.isStart = isStartEvent;
        }

        /**
         * obj must match the mode: a Bundle when cancelled, a ProductState when started, a
         * PurchaseState when purchased. Anything else fails the cast.
         */
        @Override
        public void accept(@NonNull Object obj) {
            if (isStart == null) { // cancelled, the bundle is built by the combiner
                analytics.logEvent(purchaseCancelledEvent, (Bundle) obj);

            } else if (isStart) {
                final ProductState state = (ProductState) obj;

                Bundle extra = buildPurchaseBundle(state.getSkuDetails());
                // Only the started event records whether the purchase is an update.
                extra.putBoolean(isUpdateParam, state.isAvailable());

                analytics.logEvent(purchaseStartedEvent, extra);

            } else {
                final PurchaseState state = (PurchaseState) obj;

                // SKU and price come from the product; the renewal flag, purchase time and order id
                // come from the purchase.
                Bundle extra = buildPurchaseBundle(state.getSkuDetails());
                Purchase purchase = state.getPurchase();
                extra.putBoolean(autoRenewingParam, purchase.isAutoRenewing());
                extra.putLong(purchaseTimeParam, purchase.getPurchaseTime());
                extra.putString(orderIdParam, purchase.getOrderId());

                analytics.logEvent(purchasedEvent, extra);
            }
        }
    }
}
