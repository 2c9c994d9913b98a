/*
 * Glide resource around a Drawable, where kind decides how each callback behaves. Kind 0 treats it
 * as a plain drawable sized from its intrinsic bounds. Other kinds cast it to GifDrawable for the
 * resource class, size and recycling. initialize prepares a bitmap for drawing ahead of use, and
 * recycle releases GIF resources.
 */
package app.drawable;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.gif.GifDrawable;


/**
 * A resource wrapping a {@link Drawable}.
 * Kind 0 holds any drawable, any other kind a {@link GifDrawable}.
 */
public final class DrawableWrapper extends DrawableResource {

    public final int kind;

    public DrawableWrapper(Drawable drawable, int kind) {
        super(drawable);
        this.kind = kind;
    }

    @Override
    public final Class getResourceClass() {
        switch (this.kind) {
            case 0:
                // return the actual class
                return this.drawable.getClass();
            default:
                return GifDrawable.class;
        }
    }

    @Override
    public final int getSize() {
        switch (this.kind) {
            case 0:
                // Estimates 4 bytes per intrinsic pixel, so 10x20 gives 800. An unknown dimension
                // is -1: with only one unknown the product turns negative and max raises it to 1.
                return Math.max(1, this.drawable.getIntrinsicHeight()
                        * this.drawable.getIntrinsicWidth()
                        * 4);
            default:
                return ((GifDrawable) this.drawable).getSize();
        }
    }

    @Override
    public final void initialize() {
        // Default shares the case 0 branch, so every kind except 1 goes through the instanceof
        // checks, and only kind 1 casts without checking.
        switch (this.kind) {
            default:
            case 0:
                if (this.drawable instanceof BitmapDrawable) {
                    ((BitmapDrawable) this.drawable).getBitmap().prepareToDraw();
                } else if (this.drawable instanceof GifDrawable) {
                    ((GifDrawable) this.drawable).getFirstFrame().prepareToDraw();
                }
                break;
            case 1:
                ((GifDrawable) this.drawable).getFirstFrame().prepareToDraw();
                break;
        }
    }

    @Override
    public final void recycle() {
        switch (this.kind) {
            case 0:
                return;
            default:
                // Stops the drawable first, so it stops drawing before its frames and targets are
                // released.
                GifDrawable animated = (GifDrawable) this.drawable;
                animated.stop();
                animated.recycle();
                return;
        }
    }
}
