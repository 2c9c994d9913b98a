/*
 * Wraps the base context in the language stored in settings before the activity attaches it, so
 * resources resolve in that locale; when no language is set, the incoming context is attached
 * unchanged.
 */
package by.rennelor.iptv4atv.ui;

import android.content.Context;

import com.trello.rxlifecycle4.components.support.RxFragmentActivity;

import analytics.Analytics;

import com.google.common.base.Strings;

import app.util.LocaleUtils;

public abstract class BaseFragmentActivity extends RxFragmentActivity {

    @Override
    public final void attachBaseContext(Context newBase) {
        Context contextToAttach = newBase;

        // apply the configured language, if any
        final String lang = Analytics.instance.settings.getLanguage();
        if (!Strings.isNullOrEmpty(lang)) {
            contextToAttach = LocaleUtils.withLocale(newBase, lang);
        }

        super.attachBaseContext(contextToAttach);
    }
}
