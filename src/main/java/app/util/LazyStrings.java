package app.util;

import providers.ValueProvider;

public final class LazyStrings {
    /**
     * Uses the same ValueProvider class as LocaleUtils.LOCALES, with argument 2 instead of 1.
     */
    public static final yg.a_2<String> VALUE = zg.a_2.a(new ValueProvider(2));
}
