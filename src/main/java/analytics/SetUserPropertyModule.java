/*
 * Handles FCM messages named "set_user_property". The registry gets an observer through
 * createTask, and each payload that observer receives becomes a CustomProperty dispatched through
 * the AnalyticsHub given to the constructor. Stream errors and malformed payloads are logged or
 * passed to Analytics.hub().notifyError.
 */
package analytics;

import checks.Assertions;
import app.events.CustomProperty;
import app.fcm.FcmHandlerRegistry;
import app.fcm.FcmPayload;
import io.reactivex.rxjava3.observers.DisposableObserver;
import analytics.Analytics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SetUserPropertyModule implements FcmHandlerRegistry.FcmHandler {
  public final AnalyticsHub analytics;

  public SetUserPropertyModule(AnalyticsHub analytics2) {
    analytics = analytics2;
  }

  @Override
  public DisposableObserver<FcmPayload> createTask() {
    return new SetUserPropertyObserver(analytics);
  }

  @Override
  public String getName() {
    return "set_user_property";
  }

  @Override
  public String getKey() {
    // The key is the same string as the name.
    return getName();
  }

  public static final class SetUserPropertyObserver extends DisposableObserver<FcmPayload> {
    public static final Logger logger = LoggerFactory.getLogger("SetUserPropertyFcmObserver");

    public final AnalyticsHub analytics;

    public SetUserPropertyObserver(final AnalyticsHub analytics2) {
      analytics = analytics2;
    }

    @Override
    public void onError(Throwable throwable) {
      logger.warn("Error while listening for FCM messages\n", throwable);
      // Stream errors go to the listeners of the hub returned by Analytics.hub().
      Analytics.hub().notifyError(throwable);
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onNext(FcmPayload vo) {
      try {
        // The "set_user_property" entry holds the property key and must be present; a non-String
        // value makes the cast throw, and the catch below reports it.
        String pKey = (String) vo.getData().get("set_user_property");
        Assertions.checkNotNull(pKey);
        // The value gets no null check and is passed to CustomProperty as read.
        String pName = (String) vo.getData().get("property_value");
        logger.trace("Got FCM with {} => {}", pKey, pName);
        analytics.dispatch(new CustomProperty(pKey, pName));
      } catch (final Exception ex) {
        // Any failure, including a missing key or a bad cast, is reported and the message is
        // dropped; because it is caught here, later payloads still reach onNext.
        Analytics.hub().notifyError(ex);
      }
    }
  }
}
