package by.rennelor.deep;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import kotlin.collections.CollectionsKt;
import collections.PathEncoder;

import com.airbnb.deeplinkdispatch.BaseDeepLinkDelegate;
import com.airbnb.deeplinkdispatch.a_2;
import com.airbnb.deeplinkdispatch.b_2;

import deeplink.AppDeepLinkDelegate;
import deeplink.EmptyDeepLinkRegistry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import paths.PathSegments;

import routing.DispatchResult;
import routing.IntentResult;
import routing.RouteAction;
import routing.RouteEntry;
import routing.RouteKey;

/**
 * Routes the incoming deep link to its best matching entry and reports the outcome with a local
 * broadcast. It finishes in every path that does not throw.
 */
public class DeepLinkDispatcherActivity extends FragmentActivity {

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    BaseDeepLinkDelegate deepLinkDelegate = new AppDeepLinkDelegate(new EmptyDeepLinkRegistry());
    DispatchResult dispatchResult;
    Intent intent = getIntent();
    Uri data = intent.getData();

    if (data != null) {
      RouteKey uriKey = RouteKey.parse(data.toString(), false);

      // collect matches from all registries
      ArrayList matches = new ArrayList<>();
      for (RouteEntry entry : deepLinkDelegate.a) {
        LinkedHashMap pathSegmentReplacements = deepLinkDelegate.e;
        b_2 match;
        // When no key was parsed, no entry can match, and dispatch goes ahead with a null match.
        if (uriKey == null) {
          match = null;
        } else {
          match = entry.matchIndex.match(uriKey, (List) new PathSegments(uriKey).segments,
              PathEncoder.INSTANCE, 0, 0, entry.matchIndex.bytes.length, pathSegmentReplacements);
        }
        if (match != null) {
          matches.add(match);
        }
      }

      // pick the best match, warn when the two best ones are equally concrete
      int size = matches.size();
      b_2 bestMatch;
      if (size != 0) {
        if (size != 1) {
          // Only the two top-ranked matches matter: the first is dispatched, and the second is
          // used only for the tie warning.
          List topMatches = CollectionsKt.take(CollectionsKt.sorted(matches), 2);
          b_2 first = (b_2) CollectionsKt.first(topMatches);
          b_2 second = (b_2) CollectionsKt.last(topMatches);
          // On a tie the first one is still dispatched, so the warning is the only effect.
          if (first.a.compareTo(second.a) == 0) {
            Log.w("DeepLinkDelegate",
                "More than one match with the same concreteness!! ("
                    + String.valueOf((Object) CollectionsKt.first(topMatches)) + ") vs. ("
                    + String.valueOf((Object) CollectionsKt.last(topMatches)) + ")");
          }
          bestMatch = (b_2) CollectionsKt.first(topMatches);
        } else {
          bestMatch = (b_2) CollectionsKt.first(matches);
        }
      } else {
        bestMatch = null;
      }

      dispatchResult = deepLinkDelegate.b(this, intent, bestMatch);

    } else {
      // there is no Data.
      dispatchResult = deepLinkDelegate.b(this, intent, null);
    }

    boolean deepLinkHandled = dispatchResult.successful;
    b_2 dispatchedDeepLinkMatch = dispatchResult.deepLinkMatch;

    if (deepLinkHandled) {
      // The action type of the match decides delivery: start the activity intent, start the other
      // intent, or run the callback handler.
      a_2 action = dispatchedDeepLinkMatch != null ? dispatchedDeepLinkMatch.a : null;
      IntentResult activityWrapper = dispatchResult.intentResult;

      if (action instanceof a_2.c_2) {

        if (activityWrapper.error != null) {
          throw new NullPointerException();
        }
        Intent activityIntent = activityWrapper.intent;

        // A null intent starts nothing, but the broadcast below is still sent.
        if (activityIntent != null) {
          startActivity(activityIntent);
        }

      } else if (action instanceof a_2.a_3) {

        Intent broadcastIntent = activityWrapper.intent;

        if (broadcastIntent != null) {
          startActivity(broadcastIntent);
        }

      } else if (action instanceof a_2.b_2) {

        RouteAction callbackWrapper = dispatchResult.callbackResult;
        if (callbackWrapper != null) {
          callbackWrapper.handler.handle();
        }
      }
    }

    // The broadcast goes out whether or not dispatch succeeded, so listeners see failures too.
    boolean failed = !dispatchResult.successful;
    String template = dispatchedDeepLinkMatch == null ? null : dispatchedDeepLinkMatch.a.j();
    String uriString = data == null ? null : data.toString();

    // send local broadcast for user
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.airbnb.deeplinkdispatch.DEEPLINK_ACTION");
    // A missing URI or template is sent as an empty string rather than left out.
    broadcastIntent.putExtra("com.airbnb.deeplinkdispatch.EXTRA_URI", uriString == null ? "" : uriString);
    broadcastIntent.putExtra("com.airbnb.deeplinkdispatch.EXTRA_URI_TEMPLATE", template == null ? "" : template);
    broadcastIntent.putExtra("com.airbnb.deeplinkdispatch.EXTRA_SUCCESSFUL", !failed);

    // The error message extra is present only on failure.
    if (failed) {
      broadcastIntent.putExtra("com.airbnb.deeplinkdispatch.EXTRA_ERROR_MESSAGE", dispatchResult.errorMessage);
    }

    LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    finish();
  }
}
