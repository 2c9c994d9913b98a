/*
 * Rx mapping function whose result depends on kind. Kind 0 turns each value into a Single<Boolean>
 * that answers TRUE once an AliveMessage responder finishes without error. Any other kind copies
 * an EPG resource, whose URI may be a content URI, and maps the result together with that
 * resource.
 */
package app.tvinput;

import android.content.Context;
import android.net.Uri;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;

import by.rennelor.iptv4atv.tvinput.service.messages.Messages;

import app.install.ContentResourcesCopier;
import epg.EpgResource;
import app.analytics3.SwitchFunction;

public final class ContextMapper implements Function {

    public final int kind;
    public final Context context;

    public ContextMapper(Context context, int i) {
        this.kind = i;
        this.context = context;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0: {
                Long l = (Long) obj;
                Maybe responder = Messages.newResponder(context, AliveMessage.INSTANCE);
                Completable responseSource = responder.ignoreElement();
                Single aliveResult = Single.just(Boolean.TRUE);
                // delaySubscription waits for the responder to complete, with or without a reply,
                // before emitting TRUE; any error from it becomes FALSE, so this Single never
                // fails.
                return aliveResult.delaySubscription(responseSource).onErrorReturnItem(Boolean.FALSE);
            }

            default: {
                EpgResource epgResource = (EpgResource) obj;
                // The resource is cast to Uri, so an EpgResource holding anything else throws
                // ClassCastException here.
                Single copySource = ContentResourcesCopier.copyIfContentUri(context, (Uri) epgResource.getResource());
                SwitchFunction mapFunction = new SwitchFunction(epgResource, 24);
                return copySource.map(mapFunction);
            }
        }
    }
}
