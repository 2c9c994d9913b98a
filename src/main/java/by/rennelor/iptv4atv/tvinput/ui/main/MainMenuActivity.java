/*
 * Hosts the main menu. On a fresh start it resolves the TV input id from the launching intent and
 * passes a MainMenuFragment carrying that id to c_2.a with android.R.id.content. On every creation
 * it then refreshes the repository and runs StartupChecks.
 */
package by.rennelor.iptv4atv.tvinput.ui.main;

import android.content.Intent;
import android.os.Bundle;

import c.l.a.d_2;
import c.n.a.c_2;

import common.core.injection.Injection;
import common.core.iptv.tvinput.ui.StartupChecks;
import common.core.iptv.tvinput.ui.TvInputIds;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainMenuActivity extends d_2 {

    public static final Logger logger = LoggerFactory.getLogger("MainMenuActivity");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.trace("onCreate() called");
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // A fragment is only created on a fresh start, because on recreation savedInstanceState is
        // non-null and the fragment is restored with its own saved id.
        if (savedInstanceState == null) {
            TvInputIds.TvInputId tvInputId = TvInputIds.resolve(this, intent);

            logger.debug("Starting with inputId: {}", tvInputId);

            MainMenuFragment fragment = new MainMenuFragment();
            Bundle arguments = new Bundle(2);
            // The key is left out when resolution fails. MainMenuFragment then reads null and,
            // where isSetupSupported is false, shows its need-setup warning.
            if (tvInputId != null) {
                arguments.putParcelable("arg.landing.tv_input_id", tvInputId);
            }

            fragment.setArguments(arguments);

            c_2.a(this, fragment, android.R.id.content);
        }

        Injection.repository().refresh();

        StartupChecks.run(this);
    }

    /*
     * Lifecycle.
     */

    @Override
    public void onDestroy() {
        logger.trace("onDestroy() called");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        logger.trace("onPause() called");
        super.onPause();
    }

    @Override
    public void onResume() {
        logger.trace("onResume() called");
        super.onResume();

    }
}
