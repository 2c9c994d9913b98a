package app.tvinput;

import android.net.Uri;

import app.install.ContentResourcesCopier;

import java.util.List;

import io.reactivex.rxjava3.functions.BiFunction;

/**
 * Kind 22: pairs the (copied) playlist uri with its (copied) EPG sources.
 */
public final class TvInputFunctions implements BiFunction {

    public final int kind;

    public TvInputFunctions(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object playlist, Object sources) {
        return new ContentResourcesCopier.CopySource((Uri) playlist, (List) sources);
    }
}
