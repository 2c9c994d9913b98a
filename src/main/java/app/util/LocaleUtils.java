package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import providers.ValueProvider;
import sb.b0_2;
import sb.g0_2;
import sb.i1_2;

public final class LocaleUtils {

	public static final yg.a_2<LanguageMaps> LOCALES = zg.a_2.a(new ValueProvider(1));

    /**
     * Also replaces the process-wide default Locale, not only the returned context.
     */
    public static Context withLocale(Context context, String str) {
        Locale locale = new Locale(str);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // Works on a copy, so the configuration of the passed context stays unchanged.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }

    public static final class LanguageMaps {
        public final i1_2 iso3ToCode;
        public final i1_2 displayNameToCode;


        public static final g0_2<String> EXCLUDED_LANGUAGES = g0_2.Z("in", "iw", "ji", "jw", "mo");

        public LanguageMaps() {
            String[] isoLanguages = Locale.getISOLanguages();
            b0_2.a_2 iso3Builder = b0_2.a(184);
            b0_2.a_2 displayNameBuilder = b0_2.a(184);
            for (String str : isoLanguages) {
                // Only two-letter codes are kept; each map points from a three-letter code or a
                // lowercase English name to that two-letter code.
                if (str.length() == 2 && !EXCLUDED_LANGUAGES.contains(str)) {
                    Locale locale = new Locale(str);
                    iso3Builder.b(locale.getISO3Language(), str);
                    Locale english = Locale.ENGLISH;
                    // Lowercasing with Locale.ENGLISH keeps keys independent of the default
                    // locale, which withLocale can change.
                    displayNameBuilder.b(locale.getDisplayLanguage(english).toLowerCase(english), str);
                }
            }
            iso3ToCode = iso3Builder.a();
            displayNameToCode = displayNameBuilder.a();
        }
    }
}
