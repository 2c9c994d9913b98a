/*
 * Click handler that closes the given activity with finishAfterTransition. The constructor always
 * sets finishOnClick to true, so instances built through it never take the popBackStack branch.
 */
package app.billing.ui;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public final class FinishOnClickListener implements View.OnClickListener {

    public final FragmentActivity activity;
    public final FragmentManager fragmentManager;

    public final boolean finishOnClick;

    public FinishOnClickListener(FragmentActivity activity, FragmentManager fm) {
        this.finishOnClick = true;
        this.activity = activity;
        this.fragmentManager = fm;
    }

    @Override
    public void onClick(View v) {
        if (finishOnClick) {
            activity.finishAfterTransition();
        } else {
            fragmentManager.popBackStack();
        }
    }
}
