package app.drawable;

import android.graphics.drawable.Drawable;

import checks.Assertions;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;

/**
 * Resource for drawables. Hands out a new drawable from the constant state when there is one.
 */
public abstract class DrawableResource<T extends Drawable> implements Resource, Initializable {

    public final T drawable;

    public DrawableResource(T drawable) {
        Assertions.checkNotNull(drawable);
        this.drawable = drawable;
    }

    @Override
    public final Object get() {
        Drawable.ConstantState constantState = drawable.getConstantState();
        // Each caller gets a fresh drawable sharing the constant state, so changing one's bounds
        // or alpha leaves the others alone. Without a constant state, the same instance is shared.
        return constantState != null ? constantState.newDrawable() : drawable;
    }
}
