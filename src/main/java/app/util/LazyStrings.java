/*
 * Holds a String from ValueProvider(2), created on first get and then cached.
 */
package app.util;

import dagger.Lazy;
import dagger.internal.DoubleCheck;

import providers.ValueProvider;

public final class LazyStrings {
    public static final Lazy<String> VALUE = DoubleCheck.lazy(new ValueProvider(2));
}
