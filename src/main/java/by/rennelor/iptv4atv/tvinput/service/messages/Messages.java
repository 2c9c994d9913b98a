package by.rennelor.iptv4atv.tvinput.service.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import app.analytics3.MultiActionConsumer;
import app.broadcast.LocalBroadcastObservable;
import app.dispatch2.CallbackDispatcher;
import app.tvinput.SwitchCallable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import tvmessages.MessageMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import io.reactivex.rxjava3.core.Maybe;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

public final class Messages {

  public static final Logger logger = LoggerFactory.getLogger("Messages");

  public static final Logger LOG = logger;

  /**
   * Observes broadcasts of the request action and handles each one with the given request.
   */
  public static Observable newRequester(Context context, Request request) {
    // The application context is used so that the returned objects do not keep the caller's own
    // context alive.
    final Context appContext = context.getApplicationContext();

    // Listens for the request action with ".request" appended. For example, "session.channel.get"
    // is heard as "session.channel.get.request".
    LocalBroadcastObservable source = new LocalBroadcastObservable(appContext,
                                                              new IntentFilter(
                                                                      request.getAction() + ".request"));

    MultiActionConsumer consumer = new MultiActionConsumer(8, appContext, request);

    return source.doOnNext(consumer);
  }

  /**
   * Uses a receiver registered for the response action while the request is made.
   */
  public static Maybe newResponder(Context context, Request request) {

    final String action = request.getAction();

    final Context appContext = context.getApplicationContext();

    // Replies are expected on the request action with ".response" appended, so both sides must
    // derive it from the same getAction value.
    final String responseAction = action + ".response";

    final IntentFilter responseFilter = new IntentFilter(responseAction);
    // One instance is shared by the callable and the dispatcher, which both work with the response
    // filter.
    final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(appContext);
    return Maybe.using(
            new SwitchCallable(3, broadcastManager, responseFilter),
            new MessageMapper(appContext, action, null, 0),
            new CallbackDispatcher(broadcastManager, 13)
    );
  }

  /**
   * Makes the request and waits for its one response; no response fails with NoResponseException.
   */
  public static Single request(Context context, Request request) {
    return newResponder(context, request)
            .switchIfEmpty(Single.error(new NoResponseException(request.getAction())));
  }

  /**
   * Receiver which records that a response arrived and keeps its extras.
   */
  public static final class ResponseReceiver extends BroadcastReceiver {

    public Bundle extras;
    /**
     * Stays false until a matching broadcast arrives. After that, extras may still be null if the
     * intent carried none.
     */
    public boolean      received;

    @Override
    public void onReceive(Context context, Intent intent) {
      logger.debug("Got response: {}", intent);
      received = true;
      extras = intent.getExtras();
    }
  }

  /**
   * getAction is a base name only. The ".request" and ".response" suffixes are added in Messages.
   */
  public interface Request {

    /**
     * @return constant for broadcast request action.
     */
    String getAction();

    /**
     * Encodes the request to request arguments bundle.
     */
    Bundle getArguments();
  }

  public static final class NoResponseException extends Exception {

    public NoResponseException(String request) {
      super("No receivers for " + request);
    }
  }
}
