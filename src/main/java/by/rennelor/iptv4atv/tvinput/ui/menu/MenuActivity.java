/*
 * Menu screen activity of the TV input. On a fresh start it reads the TV input id from the
 * launching intent, then passes a MainMenuFragment made for that id, along with the
 * android.R.id.content container id, to a leanback helper. On every creation it then reports to
 * AppState and runs ActivityConfigurator. The pause, resume and destroy overrides only log at
 * trace level and defer to the superclass.
 */
package by.rennelor.iptv4atv.tvinput.ui.menu;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import by.rennelor.iptv4atv.tvinput.ui.ActivityConfigurator;
import by.rennelor.iptv4atv.tvinput.ui.InputIds;

import lib.app.state.AppState;

import net.hockeyapp.android.e_2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MenuActivity extends FragmentActivity {

    private static final Logger logger = LoggerFactory.getLogger(MenuActivity.class.getSimpleName());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.trace("onResume() called");
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // This is skipped when the activity is recreated from saved state, so the menu fragment is
        // built only on a fresh launch.
        if (savedInstanceState == null) {
            InputIds.TvInputId currentTvInput = InputIds.getTvInputId(this, intent);
            logger.debug("Starting with inputId: {}", currentTvInput);
            androidx.leanback.app.c_2.a(
                    this,
                    MainMenuFragment.newInstance(currentTvInput),
                    android.R.id.content);
        }

        AppState.getInstance().onActivityCreated();
        e_2.a(this);
        ActivityConfigurator.configure(this);
    }

    @Override
    protected void onDestroy() {
        logger.trace("onDestroy() called");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        logger.trace("onPause() called");
        super.onPause();
    }

    @Override
    protected void onResume() {
        logger.trace("onResume() called");
        super.onResume();
    }
}
