/*
 * Callback set for key events in which each method returns whether it consumed the event.
 */
package app.tvplayer;

import android.view.KeyEvent;

public interface KeyEventListener {

    /**
     * Shared no-op instance that consumes nothing, returning false from all four callbacks, for
     * use where a listener must not be null.
     */
    KeyEventListener NONE = new KeyEventListener() {

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return false;
        }

        @Override
        public boolean onKeyLongPress(int keyCode, KeyEvent event) {
            return false;
        }

        @Override
        public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
            return false;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            return false;
        }
    };

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyLongPress(int keyCode, KeyEvent event);

    boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);
}
