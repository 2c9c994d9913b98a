/*
 * Activity base that hands its superclass a context wrapped with the language stored in
 * AppSettings, and leaves it unwrapped when l_2.d returns true for that value.
 */
package by.rennelor.iptv4atv.tvinput.ui;

import android.content.Context;

import app.base.settings.AppSettings;
import app.base.tvinput.service.util.ContextUtils;

import com.trello.rxlifecycle3.components.support.RxFragmentActivity;

import d.e.b.a.l_2;

public abstract class BaseFragmentActivity extends RxFragmentActivity {

    /**
     * Applies the language chosen in the settings, if any.
     */
    @Override
    public void attachBaseContext(Context baseContext) {
        final String userLang = AppSettings.get().prefs.getLanguage();
        if (!l_2.d(userLang)) {
            baseContext = ContextUtils.wrapWithLanguage(baseContext, userLang);
        }
        // Wrapping has to come first, because the context passed here is the one the activity
        // keeps.
        super.attachBaseContext(baseContext);
    }
}
