package providers;

import app.util.LocaleUtils;

import javax.inject.Provider;

/**
 * Builds the lazily created app-wide values: kind 1 the language maps of LocaleUtils, kind 2 the
 * default HTTP User-Agent.
 */
public final class ValueProvider implements Provider {

    public final int kind;

    public ValueProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 1:
                return new LocaleUtils.LanguageMaps();
            default:
                // The platform's own agent string, as HttpURLConnection sends it.
                return System.getProperty("http.agent");
        }
    }
}
