/*
 * Shows the context menu layout and starts the billing in-app message check. The subscription is
 * bound to this activity's lifecycle through bindToLifecycle. Completion is ignored, and any error
 * is only logged under the label billing in-app messages.
 */
package by.rennelor.iptv4atv.ui.context;

import android.os.Bundle;

import io.reactivex.rxjava3.internal.functions.Functions;

import analytics.Analytics;

import by.rennelor.iptv4atv.ui.BaseFragmentActivity;
import by.rennelor.soltedor.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.rx.LoggingErrorConsumerFactory;

/**
 * Hosts the leanback settings fragment container of the context menu.
 */
public class ContextMenuActivity extends BaseFragmentActivity {

    public static final Logger LOG = LoggerFactory.getLogger("ContextMenuActivity");

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.context_menu);

        Analytics.billing().showInAppMessages(this)
                .compose(bindToLifecycle())
                .subscribe(
                        Functions.EMPTY_ACTION,
                        LoggingErrorConsumerFactory.create(LOG, "billing in-app messages", null));
    }
}
