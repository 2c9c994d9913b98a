/*
 * Abstract input description built from a selected track and a count; its static initializer calls
 * Assertions.nameOf for 1 and 2.
 */
package tvinput;

import app.playback.SelectedTrack;

import checks.Assertions;

public abstract class InputSpec {

    static {
        Assertions.nameOf(1).toLowerCase();
        Assertions.nameOf(2).toLowerCase();
        Assertions.nameOf(2).toLowerCase();
    }

    public abstract SelectedTrack getSource();

    public abstract int getCount();
}
