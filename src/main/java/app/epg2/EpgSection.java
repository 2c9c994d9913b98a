/*
 * Immutable EPG source produced by EpgSection2.parseSection: a URL, an action code and optional
 * settings. url and epgSettings are null when the JSON omitted them, so equals and hashCode handle
 * both as nullable.
 */
package app.epg2;

import android.net.Uri;

import epg.EpgSettingsBase;

public final class EpgSection extends EpgSection2 {
    public final Uri url;
    /**
     * One of the ACTIONS codes in EpgSection2 (0 update, 1 add, 2 remove); 0 when the JSON gave
     * none.
     */
    public final int action;
    public final EpgSettingsBase epgSettings;

    public EpgSection(Uri url, int action, EpgSettingsBase epgSettings) {
        this.url = url;
        this.action = action;
        this.epgSettings = epgSettings;
    }

    @Override
    public final int getAction() {
        return action;
    }

    @Override
    public final EpgSettingsBase getSettings() {
        return epgSettings;
    }

    @Override
    public final Uri getUri() {
        return url;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any EpgSection2 is equal when all three getter values match.
        if (o instanceof EpgSection2) {
            EpgSection2 that = (EpgSection2) o;
            return (url == null ? that.getUri() == null : url.equals(that.getUri()))
                    && action == that.getAction()
                    && (epgSettings == null ? that.getSettings() == null : epgSettings.equals(that.getSettings()));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Null fields hash as 0; the settings hash is XORed in last, without a further multiply.
        int h = (((url == null ? 0 : url.hashCode()) ^ 0xf4243) * 1000003 ^ action) * 1000003;
        return (epgSettings != null ? epgSettings.hashCode() : 0) ^ h;
    }

    @Override
    public final String toString() {
        return "EpgSection{url=" + url + ", action=" + action + ", epgSettings=" + epgSettings + "}";
    }
}
