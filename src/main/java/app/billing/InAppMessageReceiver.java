/*
 * Turns an in-app message result, delivered through the platform ResultReceiver, into events on
 * the callback's reactive emitter: the result bundle is parsed, response code 0 completes the
 * stream, code 1 emits the purchase token, and any other code emits nothing.
 */
package app.billing;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import app.dispatch3.SwitchingCallback;

import com.google.android.gms.internal.play_billing.BundleParser;

import io.reactivex.rxjava3.core.Emitter;
import io.reactivex.rxjava3.core.ObservableEmitter;

import java.util.Objects;

public final class InAppMessageReceiver extends ResultReceiver {

  public final SwitchingCallback callback;

  public InAppMessageReceiver(Handler handler, SwitchingCallback callback) {
    super(handler);
    this.callback = callback;
  }

  @Override
  public final void onReceiveResult(int resultCode, Bundle resultData) {
    InAppMessageResult inAppMessageResult =
        BundleParser.readInAppMessageResult(resultData, "BillingClient");

    // Assumes the callback's emitter is an ObservableEmitter. Any other type fails at the casts
    // below.
    Emitter it = (Emitter) callback.emitter;
    switch (inAppMessageResult.responseCode) {
      case 0:
        ((ObservableEmitter) it).onComplete();
        break;
      case 1:
        String description = inAppMessageResult.purchaseToken;
        // A null token throws NullPointerException here, before it can reach onNext.
        Objects.requireNonNull(description);
        ((ObservableEmitter) it).onNext(description);
        break;
    }
  }
}
