/*
 * Guided action that carries a time zone correction in minutes and keeps it across instance-state
 * saves, under the key the framework supplies. Its Builder creates this subclass and applies the
 * usual builder values.
 */
package app.setup;

import android.content.Context;
import android.os.Bundle;

import androidx.leanback.widget.GuidedAction;

public class TzCorrectionAction extends GuidedAction {

    public int tzCorrectionMin = 0;

    @Override
    public void onRestoreInstanceState(Bundle bundle, String key) {
        // Passing the current value as the default leaves it unchanged when the bundle has no
        // entry for the key.
        tzCorrectionMin = bundle.getInt(key, tzCorrectionMin);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle, String s) {
        bundle.putInt(s, tzCorrectionMin);
    }

    public static class Builder extends GuidedAction.BuilderBase<Builder> {

        public Builder(Context context) {
            super(context);
        }

        public TzCorrectionAction build() {
            TzCorrectionAction action = new TzCorrectionAction();
            applyValues(action);
            return action;
        }
    }
}
