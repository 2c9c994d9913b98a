/*
 * Close-button handler for full-screen message fragments; the type given to the constructor says
 * which fragment class it is attached to. Each branch removes that fragment in its own transaction
 * and then pops the parent manager's back stack. For the support disclaimer, it then runs the
 * pending disclaimer action of the billing fragment that targeted it, which resumes the purchase.
 */
package app.billing.ui;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import by.rennelor.iptv4atv.ui.FullscreenMessageFragment;
import by.rennelor.iptv4atv.ui.billing.BillingLandingFragment;
import by.rennelor.iptv4atv.ui.billing.SupportDisclaimerFragment;
import by.rennelor.iptv4atv.ui.billing.ThankYouFragment;
import by.rennelor.iptv4atv.ui.main.BugReportSentFragment;
import by.rennelor.iptv4atv.ui.main.UserAccountFragment;

public final class FragmentCloseClickListener implements View.OnClickListener {

  public final FullscreenMessageFragment fragment;
  /**
   * 0 is a SupportDisclaimerFragment, 1 a ThankYouFragment, 2 a BugReportSentFragment, and any
   * other value a UserAccountFragment.ErrorFragment; a mismatched fragment makes the cast throw
   * ClassCastException.
   */
  public final int type;

  public FragmentCloseClickListener(FullscreenMessageFragment fragment, int type) {
    this.type = type;
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    switch (type) {
      case 0: {
        final SupportDisclaimerFragment currentFragment = (SupportDisclaimerFragment) fragment;

        // Every branch removes its own fragment and commits before calling fm.popBackStack().
        FragmentManager fm = currentFragment.getParentFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.remove(currentFragment);
        transaction.commit();
        fm.popBackStack();

        // resolve pending action if it exists.
        Fragment parentFragment = currentFragment.getTargetFragment();
        if (parentFragment != null) {
          DisclaimerAcceptedAction onAgree = ((BillingLandingFragment) parentFragment).pendingDisclaimer;
          if (onAgree != null) {
            onAgree.run();
          }
        }
        break;
      }
      case 1: {
        final ThankYouFragment currentFragment = (ThankYouFragment) fragment;

        FragmentManager fm = currentFragment.getParentFragmentManager();

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.remove(currentFragment);
        transaction.commit();
        fm.popBackStack();
        break;
      }
      case 2: {
        final BugReportSentFragment currentFragment = (BugReportSentFragment) fragment;

        FragmentManager fm = currentFragment.getParentFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.remove(currentFragment);
        transaction.commit();
        fm.popBackStack();
        break;
      }
      default: {
        final UserAccountFragment.ErrorFragment currentFragment = (UserAccountFragment.ErrorFragment) fragment;

        FragmentManager fm = currentFragment.getParentFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.remove(currentFragment);
        // commit immediately, allowing state loss
        transaction.commitNowAllowingStateLoss();
        fm.popBackStack();
      }
    }
  }
}
