package app.setup;

import android.os.Bundle;

import androidx.leanback.widget.GuidedAction;

/**
 * Guided action holding a time zone correction in minutes, saved to and restored from a Bundle.
 */
public class TzCorrectionAction extends GuidedAction {

    public int tzCorrectionMin = 0;

    @Override
    public void f(Bundle bundle, String key) {
        tzCorrectionMin = bundle.getInt(key, tzCorrectionMin);
    }

    @Override
    public void g(Bundle bundle, String s) {
        bundle.putInt(s, tzCorrectionMin);
    }
}
