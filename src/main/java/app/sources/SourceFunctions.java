package app.sources;

import android.content.Context;
import android.net.Uri;

import app.install.ContentResourcesCopier;

import epg.EpgResource;
import epg.EpgSettingsBase;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;

/**
 * Kind 1: copies an EPG source given as a content uri into the copies directory and gives the
 * same source with the copy's uri and the original settings. Other uris pass unchanged.
 */
public final class SourceFunctions implements Function {

    public final Context context;
    public final int kind;

    public SourceFunctions(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public Object apply(Object input) {
        final EpgResource<Uri> source = (EpgResource<Uri>) input;
        final EpgSettingsBase settings = source.getSettings();
        return ContentResourcesCopier.copyIfContentUri(context, source.getResource())
                .map(uri -> EpgResource.create(uri, settings));
    }
}
