package app.epg2;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import epg.EpgSettingsBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * EPG source of a catalogue entry.
 */
public abstract class EpgSection2 {

    @Nullable
    public abstract EpgSettingsBase getSettings();

    public abstract int getAction();

    @Nullable
    public abstract Uri getUrl();

    @NonNull
    public static EpgSection2 parseSection(JSONObject json) throws JSONException {
        // optString returns "" for a missing key, so an absent url and an empty url are both
        // rejected.
        String url = json.optString("url");
        if (url.isEmpty()) {
            throw new JSONException("Url for " + json + " is incorrect");
        }
        // action defaults to 0, and settings are always null when parsed from JSON.
        return new EpgSection(Uri.parse(url), json.optInt("action", 0), null);
    }
}
