/*
 * Adapts an android.os.LocaleList to LocaleListInterface by casting the constructor argument once
 * and forwarding each query to it. Equality goes through ApiHelperCompat, so a wrapper can be
 * compared with any LocaleListInterface by way of its underlying list.
 */
package app.compat;

import android.os.LocaleList;

import compat.platform.ApiHelperCompat;

import java.util.Locale;

/**
 * A wrapper around android.os.LocaleList.
 */
public final class LocaleListWrapper implements LocaleListInterface {

    public final LocaleList locales;

    /**
     * @param list An android.os.LocaleList object
     */
    public LocaleListWrapper(Object list) {
        // Because of this cast, a non-null argument of another type fails here with
        // ClassCastException rather than on a later call.
        locales = (LocaleList)list;
    }

    @Override
    public Object getLocaleList() {
        return locales;
    }

    @Override
    public boolean equals(Object item) {
        // Any object that is not a LocaleListInterface, null included, is unequal.
        if (!(item instanceof LocaleListInterface)) {
            return false;
        }
        return ApiHelperCompat.isLocaleListEqual(((LocaleListInterface) item).getLocaleList(),
                                      this.locales);
    }

    @Override
    public Locale get(int index) {
        return locales.get(index);
    }

    @Override
    public int hashCode() {
        return locales.hashCode();
    }

    @Override
    public boolean isEmpty() {
        return locales.isEmpty();
    }

    @Override
    public int size() {
        return locales.size();
    }

    @Override
    public String toString() {
        return locales.toString();
    }

    @Override
    public String getLanguageTags() {
        return locales.toLanguageTags();
    }
}
