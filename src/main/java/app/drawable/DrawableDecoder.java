/*
 * Glide resource decoder with two pass-through paths chosen by kind, which is set in the
 * constructor. Kind 0 treats the model as a Drawable and wraps it in a DrawableWrapper of kind 0.
 * Any other kind treats the model as a File and wraps it in a BytesOrFileResource. Nothing is
 * decoded or scaled, and width, height and options are ignored.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import app.buffer.BytesOrFileResource;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.File;


/**
 * Passes a {@link Drawable} (kind 0) or a {@link File} (any other kind) through as a resource.
 */
public final class DrawableDecoder implements ResourceDecoder {

    public final int kind;

    public DrawableDecoder(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean handles(Object model, Options options) {
        // the casts only check the type of the model
        switch (this.kind) {
            case 0:
                Drawable drawable = (Drawable) model;
                return true;
            default:
                File file = (File) model;
                return true;
        }
    }

    @Override
    public final Resource decode(Object model,
                                 int width,
                                 int height,
                                 Options options) {

        switch (this.kind) {
            case 0:
                Drawable drawable = (Drawable) model;
                // A null drawable yields a null resource instead of reaching DrawableResource,
                // whose constructor asserts that the drawable is not null.
                return drawable != null ? new DrawableWrapper(drawable, 0) : null;
            default:
                File file = (File) model;
                return new BytesOrFileResource(file);
        }
    }
}
