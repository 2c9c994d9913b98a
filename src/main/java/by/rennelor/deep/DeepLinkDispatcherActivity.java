/*
 * Matches the URI of the launching intent against every registry of a freshly built
 * AppDeepLinkDelegate, picks the most concrete match, and lets the delegate turn it into a
 * DeepLinkResult. A successful result is then carried out: method entries start a task stack or an
 * intent, activity entries start an intent, and handler entries call their handler with this
 * activity. Whatever the outcome, a local broadcast reports the URI, the matched template, the
 * success flag and, on failure, the error. The activity then finishes within the same onCreate
 * call.
 */
package by.rennelor.deep;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import kotlin.collections.CollectionsKt;
import com.airbnb.deeplinkdispatch.BaseRegistry;

import com.airbnb.deeplinkdispatch.BaseDeepLinkDelegate;
import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.DeepLinkMatchResult;

import deeplink.AppDeepLinkDelegate;
import deeplink.EmptyDeepLinkRegistry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.deeplinkdispatch.base.SchemeHostAndPath;

import com.airbnb.deeplinkdispatch.DeepLinkResult;
import com.airbnb.deeplinkdispatch.DeepLinkMethodResult;
import com.airbnb.deeplinkdispatch.DeepLinkHandlerResult;
import java.util.Collections;
import com.airbnb.deeplinkdispatch.DeepLinkUri;

public class DeepLinkDispatcherActivity extends FragmentActivity {

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    BaseDeepLinkDelegate deepLinkDelegate = new AppDeepLinkDelegate(new EmptyDeepLinkRegistry());
    DeepLinkResult dispatchResult;
    Intent intent = getIntent();
    Uri data = intent.getData();

    if (data != null) {
      // A null parse result is handled inside the loop, where it leaves every registry unmatched.
      DeepLinkUri uriKey = DeepLinkUri.parse(data.toString());

      // collect matches from all registries
      ArrayList matches = new ArrayList<>();
      for (BaseRegistry entry : deepLinkDelegate.getRegistries()) {
        // A new replacements map is made for each registry, so entries from one registry's match
        // never leak into another's.
        LinkedHashMap pathSegmentReplacements = new LinkedHashMap<>();
        DeepLinkMatchResult match;
        if (uriKey == null) {
          match = null;
        } else {
          // Searches the registry's whole match index, from 0 to its length(), using the scheme,
          // host and path of the parsed URI.
          match = entry.getMatchIndex().matchUri(uriKey, new SchemeHostAndPath(uriKey).getMatchList(),
              Collections.emptyMap(), 0, 0, entry.getMatchIndex().length(), pathSegmentReplacements);
        }
        if (match != null) {
          matches.add(match);
        }
      }

      // pick the best match, warn when the two best ones are equally concrete
      int size = matches.size();
      DeepLinkMatchResult bestMatch;
      if (size != 0) {
        // With two or more matches, all of them are sorted by their natural order and only the
        // first two are kept. If their entries compare as equal, a warning is logged, but the
        // first one after sorting is still chosen.
        if (size != 1) {
          List topMatches = CollectionsKt.take(CollectionsKt.sorted(matches), 2);
          DeepLinkMatchResult first = (DeepLinkMatchResult) CollectionsKt.first(topMatches);
          DeepLinkMatchResult second = (DeepLinkMatchResult) CollectionsKt.last(topMatches);
          if (first.getDeeplinkEntry().compareTo(second.getDeeplinkEntry()) == 0) {
            Log.w("DeepLinkDelegate",
                "More than one match with the same concreteness!! ("
                    + String.valueOf((Object) CollectionsKt.first(topMatches)) + ") vs. ("
                    + String.valueOf((Object) CollectionsKt.last(topMatches)) + ")");
          }
          bestMatch = (DeepLinkMatchResult) CollectionsKt.first(topMatches);
        } else {
          // A single match is used as is, with no sorting.
          bestMatch = (DeepLinkMatchResult) CollectionsKt.first(matches);
        }
      } else {
        bestMatch = null;
      }

      // bestMatch is null when no registry matched, and createResult receives it either way.
      dispatchResult = deepLinkDelegate.createResult(this, intent, bestMatch);

    } else {
      // there is no Data.
      dispatchResult = deepLinkDelegate.createResult(this, intent, null);
    }

    boolean deepLinkHandled = dispatchResult.isSuccessful();
    DeepLinkMatchResult dispatchedDeepLinkMatch = dispatchResult.getDeepLinkMatchResult();

    if (deepLinkHandled) {
      // When the result carries no match, action stays null and none of the branches below run.
      DeepLinkEntry action = dispatchedDeepLinkMatch != null ? dispatchedDeepLinkMatch.getDeeplinkEntry() : null;
      DeepLinkMethodResult activityWrapper = dispatchResult.getMethodResult();

      if (action instanceof DeepLinkEntry.MethodDeeplinkEntry) {

        // For method entries, a task stack builder takes priority over the plain intent, and
        // startActivities launches the whole stack.
        if (activityWrapper.getTaskStackBuilder() != null) {
          activityWrapper.getTaskStackBuilder().startActivities();
        } else {
          Intent activityIntent = activityWrapper.getIntent();

          if (activityIntent != null) {
            startActivity(activityIntent);
          }
        }

      } else if (action instanceof DeepLinkEntry.ActivityDeeplinkEntry) {

        Intent broadcastIntent = activityWrapper.getIntent();

        if (broadcastIntent != null) {
          startActivity(broadcastIntent);
        }

      } else if (action instanceof DeepLinkEntry.HandlerDeepLinkEntry) {

        // A handler entry whose result carries no handler result is skipped without error.
        DeepLinkHandlerResult callbackWrapper = dispatchResult.getDeepLinkHandlerResult();
        if (callbackWrapper != null) {
          callbackWrapper.getDeepLinkHandler().handleDeepLink(this, callbackWrapper.getDeepLinkHandlerArgs());
        }
      }
    }

    boolean failed = !dispatchResult.isSuccessful();
    String template = dispatchedDeepLinkMatch == null ? null : dispatchedDeepLinkMatch.getDeeplinkEntry().getUriTemplate();
    String uriString = data == null ? null : data.toString();

    // send local broadcast for user
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.airbnb.deeplinkdispatch.DEEPLINK_ACTION");
    // The URI and template extras are stored as empty strings instead of null, so receivers get a
    // String for both keys.
    broadcastIntent.putExtra("com.airbnb.deeplinkdispatch.EXTRA_URI", uriString == null ? "" : uriString);
    broadcastIntent.putExtra("com.airbnb.deeplinkdispatch.EXTRA_URI_TEMPLATE", template == null ? "" : template);
    broadcastIntent.putExtra("com.airbnb.deeplinkdispatch.EXTRA_SUCCESSFUL", !failed);

    if (failed) {
      // The error message extra is added only when dispatch failed.
      broadcastIntent.putExtra("com.airbnb.deeplinkdispatch.EXTRA_ERROR_MESSAGE", dispatchResult.getError());
    }

    // This broadcast is sent for every launch, including intents with no data, before the activity
    // finishes.
    LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    finish();
  }
}
