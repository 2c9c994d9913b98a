/*
 * Forwards a locale-list comparison and flag-controlled HTML parsing to the platform.
 */
package compat.platform;

import android.os.LocaleList;
import android.text.Html;
import android.text.Spanned;

public final class ApiHelperCompat {

    /** @see LocaleList#equals(Object) */
    public static boolean isLocaleListEqual(Object localeList, LocaleList localeList1) {
        // equals is called on localeList1, so that argument must be non-null.
        return localeList1.equals(localeList);
    }

    public static Spanned fromHtmlWithOptions(int flags, String html) {
        return Html.fromHtml(html, flags);
    }
}
