package workers;

import android.media.tv.TvContract;
import android.net.Uri;

import app.archive.ArchiveStep;
import app.archive.ArchiveWriter;
import app.dispatch.PreviewChannels;
import app.dispatch.PreviewUpdater;
import app.dispatch.PreviewUpdates;
import app.files.FileStream;
import app.files.StreamDescriptor;
import app.tvcontent.BrowsableChannel;
import app.tvcontent.ChannelMainView;
import app.tvcontent.Preview;
import by.rennelor.iptv4atv.tvinput.service.configs.AutoValueRecent;
import by.rennelor.iptv4atv.tvinput.service.configs.PreviewsConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;

import com.google.common.base.Optional;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;

import java.io.File;

import java.util.List;

import kotlin.Triple;

import org.apache.commons.io.FileUtils;

/**
 * Kind 0 packs the given log files, one zip entry each, into the packer it is applied to, every
 * entry cut once sizeLimit bytes are written; it emits the list of (file stream, truncated) pairs.
 * <p>
 * Kind 3 puts the recent-channels preview of one watched channel into the recent previews channel,
 * whose id is window. It takes the previews already in that channel, the watched channel and its
 * programme on air (if any), and emits the previews list with the change applied.
 * <p>
 * The preview shows the programme when the config asks for programme info and one is on air, else
 * the channel's name. A preview of the same live channel is updated in place, otherwise a new one
 * is inserted. The weight is the time of watching in seconds, so the latest channel comes first.
 */
public final class UpdateTvContentDatabase implements Function {

    /** Kind 0: the files to pack. Kind 3: the recent previews config. */
    public final Object source;
    /** Kind 0: the size limit in bytes. Kind 3: the preview channel id. */
    public final long window;
    public final int kind;

    public UpdateTvContentDatabase(Observable files, long sizeLimit, int kind) {
        this.source = files;
        this.window = sizeLimit;
        this.kind = kind;
    }

    public UpdateTvContentDatabase(long window, PreviewsConfig.Recent config, int kind) {
        this.window = window;
        this.source = config;
        this.kind = kind;
    }

    @Override
    public Object apply(Object o) {
        switch (kind) {
            case 0: {
                ArchiveWriter.Packer packer = (ArchiveWriter.Packer) o;
                Observable files = (Observable) source;
                return files.concatMapSingle(item -> {
                    File file = (File) item;
                    StreamDescriptor descriptor = new FileStream(file.getName(),
                            Single.fromCallable(() -> FileUtils.openInputStream(file)),
                            file.length(), file.lastModified());
                    return (Single) new ArchiveStep(packer, file, window, 0).apply(descriptor);
                }).toList();
            }
            default:
                return updatePreviews(o);
        }
    }

    private Object updatePreviews(Object o) {
        PreviewsConfig.Recent config = (PreviewsConfig.Recent) source;
        Triple data = (Triple) o;
        List previews = (List) data.getFirst();
        ChannelMainView channel = (ChannelMainView) data.getSecond();
        Optional program = (Optional) data.getThird();

        Preview.PreviewBuilder builder = ((AutoValueRecent) config).useProgramInfo && program.isPresent()
                ? new Preview.PreviewBuilder((BrowsableChannel) program.get())
                : new Preview.PreviewBuilder();
        if (builder.title == null) {
            builder.title = channel.getDisplayName();
        }
        long liveChannelId = channel.getId();
        builder.id = -1L;
        builder.channelId = window;
        builder.type = TvContract.PreviewPrograms.TYPE_CHANNEL;
        builder.liveChannelId = liveChannelId;
        builder.isLive = true;
        builder.intentUri = Uri.parse(PreviewChannels.navigateUri).buildUpon()
                .appendPath(String.valueOf(liveChannelId)).build();
        builder.weight = (int) (System.currentTimeMillis() / 1000L);

        for (Object item : previews) {
            Preview stored = (Preview) item;
            if (stored.getLiveChannelId() == liveChannelId) {
                builder.id = stored.getId();
                return PreviewUpdates.updatePreview((Preview) builder.build(), previews);
            }
        }
        Preview preview = (Preview) builder.build();
        return TvDao.insertRow(TvContract.PreviewPrograms.CONTENT_URI, preview, Preview.view)
                .map(new PreviewUpdater(previews, preview, 1));
    }
}
