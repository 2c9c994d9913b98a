package tvinput;

import tuning.VideoSize;

/**
 * Provides an item.
 */
public abstract class ItemProvider {
    /**
     * Subclasses supply the VideoSize; no null check is made here.
     */
    public abstract VideoSize getItem();
}
