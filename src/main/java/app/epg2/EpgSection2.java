/*
 * Defines the EPG section contract and parses one section from JSON. parseSection reads url,
 * action and settings. Settings go through a builder from createBuilder(false) that overwrites
 * only the setting keys present. Any setting not given keeps the builder's default, and the parsed
 * values end up in an EpgSection.
 */
package app.epg2;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.collect.ImmutableMap;

import epg.EpgSettings;
import epg.EpgSettingsBase;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EPG source of a catalogue entry. Keys are handled in whatever order the JSON yields them, and
 * unknown keys or settings are only logged and skipped, so extra fields never fail the parse.
 */
public abstract class EpgSection2 {
    public static final Logger log = LoggerFactory.getLogger("EpgSection");
    /**
     * Maps the JSON action text to its code; the lookup is case-sensitive, so "Add" counts as
     * unknown.
     */
    public static final ImmutableMap<String, Integer> ACTIONS =
            ImmutableMap.of("update", Integer.valueOf(0), "add", Integer.valueOf(1), "remove", Integer.valueOf(2));

    @Nullable
    public abstract EpgSettingsBase getSettings();

    public abstract int getAction();

    @Nullable
    public abstract Uri getUri();

    @NonNull
    public static EpgSection parseSection(JSONObject sectionJson) throws JSONException {
        int initBits = 0x1;

        Uri uri = null;
        // Without an "action" key the section uses 0, the "update" code.
        int action = 0;
        EpgSettingsBase settings = null;

        Iterator<String> iterator = sectionJson.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if ("url".equals(key)) {
                // If url is absent, uri stays null, which EpgSection accepts.
                uri = Uri.parse(sectionJson.getString(key));
            } else if ("action".equals(key)) {
                Integer actionValue = ACTIONS.get(sectionJson.getString(key));
                if (actionValue != null) {
                    action = actionValue;
                    initBits |= 0x1;
                } else {
                    // An unrecognised action is logged, and the default code stays in place.
                    log.warn("Unknown action: {}={}", key, sectionJson.get(key));
                }
            } else if ("settings".equals(key)) {
                JSONObject settingsJson = sectionJson.getJSONObject("settings");
                // A fresh builder is created for each section, so settings from one section never
                // leak into another.
                EpgSettings.EpgSettingsBuilder builder = EpgSettingsBase.createBuilder(false);
                Iterator<String> settingsIterator = settingsJson.keys();
                while (settingsIterator.hasNext()) {
                    String settingKey = settingsIterator.next();
                    if ("timeZoneCorrectionMin".equals(settingKey)) {
                        builder.setTimeZoneCorrectionMinValue(settingsJson.getInt(settingKey));
                    } else if ("archiveEncoding".equals(settingKey)) {
                        String encoding = settingsJson.getString(settingKey);
                        if (encoding == null) {
                            encoding = "unspecified";
                        }
                        builder.archiveEncodingValue = encoding;
                    } else if ("jtvEncoding".equals(settingKey)) {
                        String encoding = settingsJson.getString(settingKey);
                        if (encoding == null) {
                            encoding = "unspecified";
                        }
                        builder.jtvEncodingValue = encoding;
                    } else if ("loadLogo".equals(settingKey)) {
                        // The flag is stored as 1 or 0 rather than as a boolean.
                        builder.setLoadLogoValue(settingsJson.getBoolean(settingKey) ? 1 : 0);
                    } else {
                        log.warn("Unknown epg settings: {}={}", settingKey, settingsJson.get(settingKey));
                    }
                }
                // settings stays null when the section has no "settings" object.
                settings = builder.build();
            } else {
                log.warn("Unknown key in epg section: {}={}", key, sectionJson.get(key));
            }
        }
        if (initBits != 0x1) {
            throw new IllegalStateException("Missing required properties: action");
        }
        return new EpgSection(uri, action, settings);
    }
}
