/*
 * Switches a context to a language and builds language-code lookups. withLocale returns a context
 * configured for the locale, and LanguageMaps maps ISO 639 three-letter codes and lowercase
 * English names to two-letter codes. LOCALES is created once, on first get.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import dagger.Lazy;
import dagger.internal.DoubleCheck;

import providers.ValueProvider;

public final class LocaleUtils {

	public static final Lazy<LanguageMaps> LOCALES = DoubleCheck.lazy(new ValueProvider(1));

    public static Context withLocale(Context context, String str) {
        Locale locale = new Locale(str);
        // This changes the default for the whole process, not just for the returned context.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // Copied so that the shared Resources configuration is left unchanged.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }

    public static final class LanguageMaps {
        public final ImmutableMap iso3ToCode;
        public final ImmutableMap displayNameToCode;


        public static final ImmutableSet<String> EXCLUDED_LANGUAGES = ImmutableSet.of("in", "iw", "ji", "jw", "mo");

        public LanguageMaps() {
            String[] isoLanguages = Locale.getISOLanguages();
            // ImmutableMap.Builder.build throws IllegalArgumentException on a repeated key, so
            // each kept code needs a distinct three-letter code and a distinct English name.
            ImmutableMap.Builder iso3Builder = ImmutableMap.builderWithExpectedSize(184);
            ImmutableMap.Builder displayNameBuilder = ImmutableMap.builderWithExpectedSize(184);
            for (String str : isoLanguages) {
                if (str.length() == 2 && !EXCLUDED_LANGUAGES.contains(str)) {
                    Locale locale = new Locale(str);
                    iso3Builder.put(locale.getISO3Language(), str);
                    Locale english = Locale.ENGLISH;
                    // English lowercasing keeps keys such as "french" independent of the current
                    // default locale.
                    displayNameBuilder.put(locale.getDisplayLanguage(english).toLowerCase(english), str);
                }
            }
            iso3ToCode = iso3Builder.build();
            displayNameToCode = displayNameBuilder.build();
        }
    }
}
