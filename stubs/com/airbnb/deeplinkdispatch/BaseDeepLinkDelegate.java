// Stand-in for BaseDeepLinkDelegate of com.airbnb:deeplinkdispatch (5.x/6.x line), which the
// registry does not serve: finds the entry a URI matches in its registries and turns it into what
// to start (or the handler to call), with the URI's parameters as extras.
package com.airbnb.deeplinkdispatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.TaskStackBuilder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BaseDeepLinkDelegate {

    protected static final String TAG = "DeepLinkDelegate";

    private static final String EXTRA_URI = "deep_link_uri";
    private static final String EXTRA_IS_DEEP_LINK = "is_deep_link_flag";
    private static final String EXTRA_REFERRER_URI = "android.intent.extra.REFERRER";

    private final List<BaseRegistry> registries;
    /**
     * Fixed to an empty map in this stub, which takes no replacement values the way the library's
     * delegate can through its constructor; as a result, the check below refuses any registry
     * whose templates use configurable path segments.
     */
    private final Map<byte[], byte[]> configurablePathSegmentReplacements = Collections.emptyMap();

    public BaseDeepLinkDelegate(List<? extends BaseRegistry> registries) {
        this.registries = Collections.unmodifiableList(new ArrayList<>(registries));
        for (BaseRegistry registry : this.registries) {
            if (!registry.getPathSegmentReplacementKeysInRegistry().isEmpty()) {
                throw new IllegalArgumentException("Keys not present in the path segment replacements: "
                        + registry.getPathSegmentReplacementKeysInRegistry());
            }
        }
    }

    public List<BaseRegistry> getRegistries() {
        return registries;
    }

    /** The most concrete entry that the URI matches in any registry, or null. */
    public DeepLinkMatchResult findEntry(String uriString) {
        DeepLinkUri deepLinkUri = DeepLinkUri.parse(uriString);
        List<DeepLinkMatchResult> matches = new ArrayList<>();
        for (BaseRegistry registry : registries) {
            DeepLinkMatchResult match = registry.idxMatch(deepLinkUri, configurablePathSegmentReplacements);
            if (match != null) {
                matches.add(match);
            }
        }
        if (matches.isEmpty()) {
            return null;
        }
        Collections.sort(matches);
        if (matches.size() > 1 && matches.get(0).compareTo(matches.get(1)) == 0) {
            Log.w(TAG, "More than one match with the same concreteness!! (" + matches.get(0) + ") vs. ("
                    + matches.get(1) + ")");
        }
        return matches.get(0);
    }

    /**
     * Resolves the match for the intent's URI: the intent to start for an activity or method entry,
     * or the handler and its arguments for a handler entry. Failures come back as an unsuccessful
     * result with the reason.
     */
    public DeepLinkResult createResult(Activity activity, Intent sourceIntent,
            DeepLinkMatchResult deepLinkMatchResult) {
        Uri uri = sourceIntent.getData();
        if (uri == null) {
            return failure(null, "No Uri in given activity's intent.", deepLinkMatchResult);
        }
        String uriString = uri.toString();
        if (deepLinkMatchResult == null) {
            return failure(uriString, "DeepLink Entry not found", null);
        }
        DeepLinkEntry entry = deepLinkMatchResult.getDeeplinkEntry();
        DeepLinkUri deepLinkUri = DeepLinkUri.parse(uriString);
        Map<String, String> parameters = new LinkedHashMap<>();
        if (deepLinkUri != null) {
            for (String name : deepLinkUri.queryParameterNames()) {
                parameters.put(name, deepLinkUri.queryParameter(name));
            }
        }
        parameters.putAll(deepLinkMatchResult.getParameters(deepLinkUri));

        Bundle extras = sourceIntent.getExtras() != null ? new Bundle(sourceIntent.getExtras()) : new Bundle();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            extras.putString(parameter.getKey(), parameter.getValue());
        }
        extras.putString(EXTRA_URI, uriString);

        try {
            Class<?> target = Class.forName(entry.getClassName());
            // In this stub the handler's arguments are the raw map of parameter names to string
            // values, whereas the library builds a typed argument object from the handler's
            // annotated argument class.
            if (entry instanceof DeepLinkEntry.HandlerDeepLinkEntry) {
                @SuppressWarnings("unchecked")
                DeepLinkHandler<Object> handler =
                        (DeepLinkHandler<Object>) target.getDeclaredConstructor().newInstance();
                return new DeepLinkResult(true, uriString, "", deepLinkMatchResult,
                        new DeepLinkMethodResult(null, null),
                        new DeepLinkHandlerResult<Object>(handler, Collections.unmodifiableMap(parameters)));
            }
            Intent newIntent;
            TaskStackBuilder taskStackBuilder = null;
            if (entry instanceof DeepLinkEntry.MethodDeeplinkEntry) {
                String methodName = ((DeepLinkEntry.MethodDeeplinkEntry) entry).getMethod();
                Object made;
                try {
                    Method method = target.getMethod(methodName, Context.class);
                    made = method.invoke(null, activity);
                } catch (NoSuchMethodException e) {
                    Method method = target.getMethod(methodName, Context.class, Bundle.class);
                    made = method.invoke(null, activity, extras);
                }
                if (made instanceof TaskStackBuilder) {
                    taskStackBuilder = (TaskStackBuilder) made;
                    if (taskStackBuilder.getIntentCount() == 0) {
                        return failure(uriString, "Could not deep link to method: " + methodName
                                + " intents length == 0", deepLinkMatchResult);
                    }
                    newIntent = taskStackBuilder.editIntentAt(taskStackBuilder.getIntentCount() - 1);
                } else if (made instanceof Intent) {
                    newIntent = (Intent) made;
                } else {
                    return failure(uriString, "Could not deep link to method: " + methodName
                            + " returned " + made, deepLinkMatchResult);
                }
            } else {
                newIntent = new Intent(activity, target);
            }
            if (newIntent.getAction() == null) {
                newIntent.setAction(sourceIntent.getAction());
            }
            if (newIntent.getData() == null) {
                newIntent.setData(uri);
            }
            newIntent.putExtras(extras);
            newIntent.putExtra(EXTRA_IS_DEEP_LINK, true);
            newIntent.putExtra(EXTRA_REFERRER_URI, uri);
            if (activity.getCallingActivity() != null) {
                newIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            }
            return new DeepLinkResult(true, uriString, "", deepLinkMatchResult,
                    new DeepLinkMethodResult(newIntent, taskStackBuilder), null);
        } catch (ClassNotFoundException e) {
            return failure(uriString, "Deep link to non-existent class: " + entry.getClassName(), deepLinkMatchResult);
        } catch (NoSuchMethodException e) {
            return failure(uriString, "Deep link to non-existent method: " + e.getMessage(), deepLinkMatchResult);
        } catch (IllegalAccessException | InstantiationException | InvocationTargetException | ClassCastException e) {
            return failure(uriString, "Could not deep link to " + entry.getClassName() + ": " + e, deepLinkMatchResult);
        }
    }

    private static DeepLinkResult failure(String uriString, String error, DeepLinkMatchResult match) {
        return new DeepLinkResult(false, uriString, error, match, new DeepLinkMethodResult(null, null), null);
    }
}
