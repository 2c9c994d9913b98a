package app.tvinput;

import android.content.Context;
import android.net.Uri;

import by.rennelor.iptv4atv.tvinput.service.messages.Messages;

import app.install.ContentResourcesCopier;
import epg.EpgResource;
import app.analytics3.SwitchFunction;

public final class ContextMapper implements qh.j_2 {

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
                // The incoming Long is unused. Each value starts a fresh alive request to the
                // responder.
                Long l = (Long) obj;
                xh.m0_2 responder = Messages.newResponder(context, AliveMessage.INSTANCE);
                xh.r_2 responseSource = new xh.r_2<>(responder);
                bi.r_2 aliveResult = mh.c0_2.j(Boolean.TRUE);
                return new bi.d<>(aliveResult, responseSource).k(Boolean.FALSE);
            }

            default: {
                EpgResource epgResource = (EpgResource) obj;
                // The copy result is then mapped together with the original EPG resource.
                mh.c0_2 copySource = ContentResourcesCopier.copyIfContentUri(context, (Uri) epgResource.getResource());
                SwitchFunction mapFunction = new SwitchFunction(epgResource, 24);
                return new bi.s_2<>(copySource, mapFunction);
            }
        }
    }
}
