package work.impl;

import java.util.ArrayList;

public abstract class InputMerger {

    /**
     * Logger.createTag turns this into the tag "WM-InputMerger".
     */
    public static final String TAG = Logger.createTag("InputMerger");

    public InputMerger() {
    }

    /**
     * Merges a list of inputs into a single output.
     *
     * @param inputs A list of inputs to merge.
     * @return The merged {@link androidx.work.Data} output.
     */
    public abstract androidx.work.Data merge(ArrayList inputs);
}
