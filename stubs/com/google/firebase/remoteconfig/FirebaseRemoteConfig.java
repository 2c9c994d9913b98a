// Stand-in for FirebaseRemoteConfig of com.google.firebase:firebase-config, which the registry does
// not serve. It serves the defaults that the app sets; there is no server, so a fetch completes
// with no change and nothing is ever activated.
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {

    public static final int LAST_FETCH_STATUS_SUCCESS = -1;
    public static final int LAST_FETCH_STATUS_NO_FETCH_YET = 0;
    public static final int LAST_FETCH_STATUS_FAILURE = 1;
    public static final int LAST_FETCH_STATUS_THROTTLED = 2;

    private static final String TAG = "FirebaseRemoteConfig";

    private static final Pattern TRUE_REGEX = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE_REGEX = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);

    private final Map<String, String> defaults = new HashMap<>();

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private long fetchTimeMillis = -1L;

    private int lastFetchStatus = LAST_FETCH_STATUS_NO_FETCH_YET;

    FirebaseRemoteConfig(FirebaseApp app) {
    }

    public static FirebaseRemoteConfig getInstance() {
        return FirebaseApp.getInstance().get(FirebaseRemoteConfig.class);
    }

    /**
     * Replaces the defaults. Byte array values are read as text in the platform charset, all other
     * values through toString, as the real one does.
     */
    public Task<Void> setDefaultsAsync(Map<String, Object> defaultsMap) {
        synchronized (this) {
            defaults.clear();
            for (Map.Entry<String, Object> entry : defaultsMap.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof byte[]) {
                    defaults.put(entry.getKey(), new String((byte[]) value));
                } else {
                    defaults.put(entry.getKey(), value.toString());
                }
            }
        }
        Log.d(TAG, "setDefaultsAsync " + defaultsMap.size() + " defaults");
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /**
     * There is no server: the fetch succeeds at once and brings nothing.
     */
    public synchronized Task<Void> fetch() {
        // The minimum fetch interval of the settings is never consulted, so every call counts as a
        // fresh successful fetch, whereas the real one skips the network within that interval.
        Log.d(TAG, "fetch: no server, config unchanged");
        fetchTimeMillis = System.currentTimeMillis();
        lastFetchStatus = LAST_FETCH_STATUS_SUCCESS;
        return Tasks.forResult(null);
    }

    /**
     * Nothing was fetched, so nothing is activated and the result is false.
     */
    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }

    public boolean getBoolean(String key) {
        String value = getDefault(key);
        if (value != null) {
            if (TRUE_REGEX.matcher(value).matches()) {
                return true;
            }
            if (FALSE_REGEX.matcher(value).matches()) {
                return false;
            }
        }
        logMissing(key, "Boolean");
        return false;
    }

    public long getLong(String key) {
        String value = getDefault(key);
        if (value != null) {
            try {
                return (long) Double.parseDouble(value);
            } catch (NumberFormatException e) {
                // not a number: treated as absent
            }
        }
        logMissing(key, "Long");
        return 0L;
    }

    public String getString(String key) {
        String value = getDefault(key);
        if (value != null) {
            return value;
        }
        logMissing(key, "String");
        return "";
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        return new Info(fetchTimeMillis, lastFetchStatus, settings);
    }

    /**
     * Every getter reads only these defaults, whereas the real getters look first in the activated
     * config and fall back to the defaults.
     */
    private synchronized String getDefault(String key) {
        return defaults.get(key);
    }

    private static void logMissing(String key, String type) {
        Log.w(TAG, "No value of type '" + type + "' exists for parameter key '" + key + "'.");
    }

    private static final class Info implements FirebaseRemoteConfigInfo {

        private final long fetchTimeMillis;
        private final int lastFetchStatus;
        private final FirebaseRemoteConfigSettings settings;

        Info(long fetchTimeMillis, int lastFetchStatus, FirebaseRemoteConfigSettings settings) {
            this.fetchTimeMillis = fetchTimeMillis;
            this.lastFetchStatus = lastFetchStatus;
            this.settings = settings;
        }

        @Override
        public long getFetchTimeMillis() {
            return fetchTimeMillis;
        }

        @Override
        public int getLastFetchStatus() {
            return lastFetchStatus;
        }

        @Override
        public FirebaseRemoteConfigSettings getConfigSettings() {
            return settings;
        }
    }
}
