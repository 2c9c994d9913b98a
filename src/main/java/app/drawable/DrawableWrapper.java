package app.drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestManager;

import gif.AnimatedDrawable;
import gif.FrameLoader;

/**
 * A resource wrapping a {@link Drawable}.
 * Kind 0 holds any drawable, any other kind an {@link AnimatedDrawable}.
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
                return AnimatedDrawable.class;
        }
    }

    @Override
    public final int getSize() {
        switch (this.kind) {
            case 0:
                // Estimates 4 bytes per pixel, e.g. 100 by 50 gives 20000. The result is at least
                // 1, since an intrinsic size of -1 or 0 would give zero or a negative size.
                return Math.max(1, this.drawable.getIntrinsicHeight()
                        * this.drawable.getIntrinsicWidth()
                        * 4);
            default:
                FrameLoader loader = ((AnimatedDrawable) this.drawable).state.frameLoader;
                // The decoder's bytes plus the separately held first frame.
                return loader.decoder.getByteSize() + loader.firstFrameSize;
        }
    }

    @Override
    public final void initialize() {
        // Any kind other than 1, not just 0, takes the type-checking branch. Kind 1 casts directly
        // and throws if the drawable is not animated.
        switch (this.kind) {
            default:
            case 0:
                if (this.drawable instanceof BitmapDrawable) {
                    ((BitmapDrawable) this.drawable).getBitmap().prepareToDraw();
                } else if (this.drawable instanceof AnimatedDrawable) {
                    ((AnimatedDrawable) this.drawable).state.frameLoader.firstFrame.prepareToDraw();
                }
                break;
            case 1:
                ((AnimatedDrawable) this.drawable).state.frameLoader.firstFrame.prepareToDraw();
                break;
        }
    }

    @Override
    public final void recycle() {
        // Kind 0 owns nothing to release.
        switch (this.kind) {
            case 0:
                return;
            default:
                // Stops and flags the drawable first, so it stops drawing before its frames and
                // targets are released below.
                AnimatedDrawable animated = (AnimatedDrawable) this.drawable;
                animated.stop();
                animated.recycled = true;
                FrameLoader loader = animated.state.frameLoader;
                loader.callbacks.clear();
                Bitmap firstFrame = loader.firstFrame;
                if (firstFrame != null) {
                    // The first frame goes back to the pool and the field is nulled, so the bitmap
                    // is not used after it may be reused.
                    loader.bitmapPool.put(firstFrame);
                    loader.firstFrame = null;
                }
                loader.running = false;
                FrameLoader.FrameTarget current = loader.current;
                RequestManager requestManager = loader.requestManager;
                // Each frame target is cleared and nulled, so a second recycle does not clear it
                // again.
                if (current != null) {
                    requestManager.clear(current);
                    loader.current = null;
                }
                FrameLoader.FrameTarget next = loader.next;
                if (next != null) {
                    requestManager.clear(next);
                    loader.next = null;
                }
                FrameLoader.FrameTarget pending = loader.pendingTarget;
                if (pending != null) {
                    requestManager.clear(pending);
                    loader.pendingTarget = null;
                }
                loader.decoder.clear();
                loader.cleared = true;
                return;
        }
    }
}
