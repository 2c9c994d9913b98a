/*
 * Runs one of several one-shot startup jobs picked by taskId, either through an executor as a
 * Callable or as an RxJava Supplier, and returns the result as a plain Object the caller must
 * cast. The jobs read library and app state, prepare the epg cache and copies paths, ask
 * WorkManager about the playlist-update work and probe for tunneling-capable decoders. An instance
 * holds only its id, so it runs the same job on every call.
 */
package app.playback2;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import by.rennelor.iptv4atv.tvinput.work.PlaylistUpdateWorker;
import by.rennelor.iptv4atv.ui.main.SendBugReportFragment;
import by.rennelor.iptv4atv.ui.settings.SettingsExpertFragment;
import by.rennelor.iptv4atv.ui.setup.SetupGatewayActivity;

import codecs.DecoderMimeTypes;

import com.google.android.exoplayer2.ext.ffmpeg.FfmpegLibrary;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import analytics.Analytics;

import fileaccess.UriFiles;

import app.install.ContentResourcesCopier;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import com.google.common.base.Optional;
import com.google.common.collect.ConcurrentHashMultiset;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;

import io.reactivex.rxjava3.core.Single;


import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;

import playlist.ListPair;



public final class InitTask implements Callable<Object>, io.reactivex.rxjava3.functions.Supplier {

    /**
     * Ids 0 to 10 have their own case; any other value, negative ones included, falls to the
     * default.
     */
    public final int taskId;

    public InitTask(int taskId) {
        this.taskId = taskId;
    }

    /**
     * The same task as call(), for callers that defer on it (kind 1 in SwitchFunction kind 5).
     */
    @Override
    public Object get() throws Throwable {
        return call();
    }

    @Override
    public Object call() throws InterruptedException, ExecutionException {
        switch (taskId) {
            case 0: {

                return FfmpegLibrary.getVersion();
            }
            case 1: {
                return Analytics.ComponentHolder.get().setup.installationInfo.asObservable();
            }
            case 2:
                return ConcurrentHashMultiset.create();
            case 3:
                return new ListPair(ImmutableList.of(), ImmutableList.of());
            case 4: {
                // Case 4 clears the epg cache folder but never creates it: a missing folder is
                // only logged, a plain file at that path is deleted, and a directory has its
                // contents removed while the directory itself stays. The File is returned in every
                // branch.
                File cacheDir = new File(Analytics.instance.component.getCacheDir(), "epg");

                File dir = cacheDir;
                Logger log = UriFiles.log;
                if (!dir.exists()) {
                    log.debug("No epg cache folder ({}) exists. It's ready to use.", dir);
                } else if (!dir.isDirectory()) {
                    log.warn("Epg cache path ({}) is not directory. Deleting.", dir);
                    FileUtils.deleteQuietly(dir);
                } else {
                    Logger log2 = UriFiles.log;
                    log2.debug("Directory {} will be cleaned up", dir);
                    try {
                        FileUtils.cleanDirectory(dir);
                    } catch (IOException e) {
                        // A failed cleanup is logged and ignored, so the caller still gets the
                        // path, possibly with old files left inside.
                        log2.error("There was problem while cleaning directory {}. Ignore.\n", dir, e);
                    }
                }

                return cacheDir;
            }
            case 5:
                return PlaylistUpdateWorker.getActiveInstallation();
            case 6: {
                Logger log = PlaylistUpdateWorker.LOG;

                final WorkManager workManager = WorkManager.getInstance(Analytics.context());
                final ListenableFuture<List<WorkInfo>> result = workManager.getWorkInfosForUniqueWork("tag.work.playlist.update");

                // get() blocks the calling thread until WorkManager answers; interruption or a
                // failed query escapes as the declared InterruptedException or ExecutionException.
                final List<WorkInfo> works = result.get();

                final Optional workInfo;
                if (works.isEmpty()) {
                    workInfo = Optional.absent();
                } else {
                    // The work is looked up by its unique name, so more than one entry is only
                    // logged and the first one is used anyway.
                    if (works.size() != 1) {
                        PlaylistUpdateWorker.LOG.warn("Got unexpected number of works: {}", works);
                    }
                    // The state is wrapped in a Guava Optional; a null state throws
                    // NullPointerException rather than giving an absent value.
                    workInfo = Optional.of(Objects.requireNonNull(works.get(0).getState()));
                }

                return workInfo;
            }
            case 7: {
                Logger logger = ContentResourcesCopier.logger;

                // Only builds the path of the copies folder under the app files directory; nothing
                // is created on disk.
                return new File(Analytics.instance.component.getFilesDir(), "copies");
            }
            case 8: {
                Logger log = SendBugReportFragment.log;
                // The bug-report info is read when call() runs, not when the Single is subscribed.
                return Single.just(Analytics.instance.config.getBugReportInfo());
            }

            case 9: {
                // Case 9 yields true as soon as any decoder for any listed MIME type supports
                // tunneling; an empty MIME list or no such decoder gives false.
                boolean avcAvailable = false;

                for (String avc : DecoderMimeTypes.MIME_TYPES) {
                    try {
                        // Arguments are the MIME type, secure = false and tunneling = true.
                        final List<MediaCodecInfo> decoders = MediaCodecUtil.getDecoderInfos(avc, false, true);

                        for (int index = 0, limit = decoders.size(); index < limit; ++index) {
                            if (decoders.get(index).tunneling) {
                                avcAvailable = true;
                                // This break leaves only the decoder loop; the check below also
                                // leaves the MIME-type loop.
                                break;
                            }
                        }

                        if (avcAvailable) {
                            break;
                        }
                    } catch (MediaCodecUtil.DecoderQueryException e) {
                        // A failed query for one type is logged and the loop goes on with the next
                        // type.
                        SettingsExpertFragment.logger.warn("Failed to query decoders for: {}. Ignore", avc, e);
                    }
                }

                return avcAvailable;
            }
            case 10: {
                Logger log = SetupGatewayActivity.LOG;

                // True while the component is not yet initialized.
                return !Analytics.ComponentHolder.get().isInitialized();
            }
            default: {

                // Any other id returns the same epg cache path as case 4, without touching the
                // folder.
                return new File(Analytics.instance.component.getCacheDir(), "epg");
            }
        }
    }
}
