/*
 * Subclasses supply the rectangle through getBounds; callers depend only on this abstract type.
 */
package tvinput;

import android.graphics.Rect;

/**
 * Provides rect.
 */
public abstract class RectProvider {

    public abstract Rect getBounds();
}
