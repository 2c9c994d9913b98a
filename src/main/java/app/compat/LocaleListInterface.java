package app.compat;

import java.util.Locale;

/**
 * A list of locales backed by the platform's android.os.LocaleList.
 */
public interface LocaleListInterface {

    Object getLocaleList();

    Locale get(int index);

    boolean isEmpty();

    int size();

    String getLanguageTags();
}
