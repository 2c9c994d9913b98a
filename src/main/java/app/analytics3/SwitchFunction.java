package app.analytics3;

import android.media.tv.TvContract;
import android.os.Bundle;
import android.util.Pair;

import app.account.model.UserAccountLoader;
import app.dispatch.StickyPreviews;
import app.events.UserAction;
import app.files.StreamDescriptor;
import app.memory.TrimLevel;
import app.tvcontent.Preview;

import by.rennelor.iptv4atv.tvinput.service.EventImpl;
import by.rennelor.iptv4atv.tvinput.service.configs.PreviewsConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.firebase.firestore.DocumentReference;
import com.squareup.moshi.JsonAdapter;

import epg.EpgResource;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;

import java.io.ByteArrayInputStream;
import java.util.List;

/**
 * Function over one captured value, chosen by {@code kind}. The argument's type depends on kind
 * too.
 */
public final class SwitchFunction implements Function {

    public final Object first;
    public final int kind;

    public SwitchFunction(Object first, int kind) {
        this.first = first;
        this.kind = kind;
    }

    @Override
    public Object apply(Object arg) throws Exception {
        switch (kind) {
            case 0: {
                // Every profile event is logged as the main menu's clean-all action.
                UserPropertiesLogger logger = (UserPropertiesLogger) first;
                return new UserAction(logger.mainCategory, logger.mainCleanAll, null);
            }
            case 1: {
                // The content of an archive entry, read into memory, is opened as a stream.
                byte[] content = (byte[]) first;
                return new ByteArrayInputStream(content);
            }
            case 2: {
                // Pairs the packed stream with the writer's result: true when the entry was cut
                // at the size limit.
                StreamDescriptor streamDescriptor = (StreamDescriptor) first;
                Boolean truncated = (Boolean) arg;
                return new Pair<>(streamDescriptor, truncated);
            }
            case 4: {
                // An empty stored value parses to absent.
                JsonAdapter adapter = (JsonAdapter) first;
                String json = (String) arg;
                return Strings.isNullOrEmpty(json) ? Optional.absent() : Optional.fromNullable(adapter.fromJson(json));
            }
            case 7: {
                // When listening to the account document fails, the document is read once
                // instead.
                DocumentReference doc = (DocumentReference) first;
                return Observable.create(new UserAccountLoader(doc, 0));
            }
            case 8: {
                // Main thread scheduler handler: the scheduler given here replaces the default
                // one.
                return first;
            }
            case 16: {
                // A restart condition that holds restarts the session at this trim level.
                TrimLevel trimLevel = (TrimLevel) first;
                return new EventImpl(2, trimLevel);
            }
            case 21: {
                // Puts the sticky TV app preview into the previews channel whose row id comes in.
                PreviewsConfig.Sticky sticky = (PreviewsConfig.Sticky) first;
                long channelId = (Long) arg;
                Preview preview = StickyPreviews.createStickyPreview(channelId, sticky.getTvApp());
                Single previews = TvDao.queryList(TvContract.buildPreviewProgramsUriForChannel(channelId), null, Preview.view, StickyPreviews.logger);
                return previews.flatMap(list -> StickyPreviews.updateStickyPreviews(sticky, preview, (List) list)).ignoreElement();
            }
            case 24: {
                // The copied (or unchanged) uri replaces the resource, the settings stay.
                EpgResource epgResource = (EpgResource) first;
                return EpgResource.create(arg, epgResource.getSettings());
            }
            case 27: {
                // Channel id from the session's answer to the channel request.
                Bundle response = (Bundle) arg;
                return response.getLong("arg.channel_uri");
            }
            default:
                throw new IllegalArgumentException("Unknown kind: " + kind);
        }
    }
}
