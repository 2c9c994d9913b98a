/*
 * Bundles small blocking tasks behind one Callable and Supplier so they can run off the calling
 * thread. They include building media source info, selecting a time shift, checking a memory-based
 * restart condition, registering a response receiver, wiping program, recording, reminder and
 * channel rows, fetching an installation config, naming an EPG copy, querying a display name and
 * opening a reader. Both get() and call() run the same switch, and the second constructor fixes
 * the kind to the EPG-title task.
 */
package app.tvinput;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import app.memory.MemoryStats;
import app.memory.MemoryTrimEventBase;
import app.playlist.install.CleanupResult;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import by.rennelor.iptv4atv.tvinput.service.SessionPlayerMixin;
import by.rennelor.iptv4atv.tvinput.service.TvSessionMemoryTrimmer;
import by.rennelor.iptv4atv.tvinput.service.TvSessionMemoryTrimmerConfig;
import by.rennelor.iptv4atv.tvinput.service.exceptions.RecordingExpiredException;
import by.rennelor.iptv4atv.tvinput.service.messages.Messages;
import by.rennelor.iptv4atv.tvinput.tvcontract.db.ProgramsDao;
import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;
import by.rennelor.iptv4atv.tvinput.work.PlaylistUpdateWorker;
import by.rennelor.iptv4atv.ui.setup.PlaylistConfigureFragment;
import by.rennelor.soltedor.R;
import by.rennelor.uri.UriUtils;
import checks.Assertions;
import com.google.protobuf.InvalidProtocolBufferException;
import android.media.tv.TvContract;
import device.BuildFlags;
import epg.EpgResource;
import fileaccess.ContentResolverUtils;
import files.FileChecks;
import io.reactivex.rxjava3.core.Single;
import filenames.FileNames;
import analytics.Analytics;
import app.util.MimeTypeUtils;
import com.squareup.moshi.Moshi;
import org.apache.commons.lang3.StringUtils;
import tuning.TuningInfo;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.slf4j.Logger;

/**
 * Runs one of several unrelated tasks chosen by kind. first and second are cast to whatever the
 * chosen branch expects, so a mismatched pair fails with ClassCastException only when call() runs,
 * not at construction. Any kind outside 0 to 8, negative ones included, returns null.
 */
public final class SwitchCallable implements Callable<Object>, io.reactivex.rxjava3.functions.Supplier {

    public final int kind;
    public final Object first;
    public final Object second;

    public SwitchCallable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Kind 6: the title of a copy of the EPG resource.
     */
    public SwitchCallable(Context context, EpgResource resource) {
        this(6, context, resource);
    }

    /**
     * The same task as call(), for callers that take a supplier.
     */
    @Override
    public final Object get() throws Throwable {
        return call();
    }

    @Override
    public final Object call() throws RecordingExpiredException, TvDao.DeleteException, UriUtils.BadUrlException,
            IOException {
        switch (kind) {

            case 0:
                return ((SessionPlayerMixin) first).createMediaSourceInfo((TuningInfo) second);

            case 1:
                return TimeShiftSession.selectTimeShift((TimeShiftSession) first, (TuningInfo) second);

            case 2: {
                TvSessionMemoryTrimmerConfig.RestartCondition condition =
                        (TvSessionMemoryTrimmerConfig.RestartCondition) first;

                MemoryTrimEventBase event = (MemoryTrimEventBase) second;
                MemoryStats memoryStats = event.getMemoryStats();

                // Scales the PSS figure by 1024 before it is added to available memory; for
                // example, a PSS of 200,000 gives 204,800,000 and, with 800,000,000 available,
                // availableForApp is 1,004,800,000.
                long appConsumed = memoryStats.getProcessMemory().getTotalPss() * 1024;
                long availableForApp = memoryStats.getAvailMem() + appConsumed;
                // The cap is the smaller of the memory class in megabytes converted to bytes and
                // triggerRatio of availableForApp; for example, a class of 256 gives 268,435,456,
                // and a ratio of 0.5 gives 502,400,000, so the cap is 268,435,456.
                long memCapTarget = Math.min(
                        memoryStats.getDevice().getMemoryClass() * 1024L * 1024L,
                        (long) (condition.triggerRatio() * availableForApp));

                // Continuing the example, 204,800,000 / 268,435,456 is about 0.76, which passes a
                // targetRatio of 0.7; a cap of 0 gives Infinity, which passes, unless appConsumed
                // is also 0, which gives NaN and fails.
                float ratio = (float) appConsumed / memCapTarget;
                boolean result = ratio > condition.targetRatio();

                TvSessionMemoryTrimmer.LOG.debug(
                        "Restart condition {} is {} with appConsumed={}Mb, availableForApp={}Mb, memCapTarget={}Mb",
                        condition,
                        result ? "passed" : "failed",
                        appConsumed / 1024L / 1024L,
                        availableForApp / 1024L / 1024L,
                        memCapTarget / 1024L / 1024L);
                return result;
            }

            case 3: {
                LocalBroadcastManager receiverManager = (LocalBroadcastManager) first;
                IntentFilter iFilter = (IntentFilter) second;

                // The receiver comes back registered, and whoever receives it must unregister it.
                Messages.ResponseReceiver receiver = new Messages.ResponseReceiver();
                receiverManager.registerReceiver(receiver, iFilter);
                return receiver;
            }

            case 4: {
                Context context = (Context) first;
                Logger logger = (Logger) second;
                ContentResolver cr = context.getContentResolver();

                // The DAO deletes are outside the try, so their failures leave call(); only a
                // failed channel delete is caught and reported, and its count then stays 0.
                int programsDeleted = ProgramsDao.programs(logger).deleteAll();
                // When a build flag is off the count is 0 and that table is not touched.
                int recordingsDeleted = !BuildFlags.SUPPORTS_RECORDINGS ? 0 :
                        ProgramsDao.recordings(logger).deleteAll();
                int reminderProgramsDeleted = !BuildFlags.SUPPORTS_REMINDERS ? 0 :
                        new ProgramsDao(ProgramsDao.REMINDER_PROGRAMS_URI,
                                ProgramsDao.ReminderMapper.INSTANCE,
                                logger).deleteAll();

                int channelsDeleted = 0;
                try {
                    channelsDeleted = cr.delete(TvContract.Channels.CONTENT_URI, null, null);
                    logger.debug("Removed all ({}) channels from DB", channelsDeleted);
                } catch (Exception deleteErr) {
                    logger.error("Failed to delete channels\n", deleteErr);
                    Analytics.hub().notifyError(deleteErr);
                }

                // The result is wrapped in a Single, so this kind returns a Single rather than a
                // bare CleanupResult.
                return Single.just(new CleanupResult(
                        channelsDeleted,
                        programsDeleted,
                        recordingsDeleted,
                        reminderProgramsDeleted));
            }

            case 5:
                return PlaylistUpdateWorker.fetchInstallationConfig((Moshi) first, (String) second);

            case 6: {
                Context context = (Context) first;
                EpgResource resource = (EpgResource) second;
                // Casts the resource to a Uri, so a resource of any other type fails with
                // ClassCastException.
                Uri uri = (Uri) resource.getResource();

                // A content URI gives a title only when its display name is not blank, and a file
                // URI only when the file exists; every other case falls through to the guessed
                // name below.
                if (UriUtils.isContentUri(uri)) {
                    String displayName =
                            ContentResolverUtils.queryColumnString(context, uri, "_display_name", null, null);
                    if (!StringUtils.isBlank(displayName)) {
                        PlaylistConfigureFragment.LOG.debug("Got filename from display name: [{}]", displayName);
                        return context.getString(R.string.iptv_setup_playlist_configuration_epg_name_copy_of,
                                displayName);
                    }
                } else if (UriUtils.isFileUri(uri)) {
                    String path = uri.getPath();
                    Objects.requireNonNull(path);
                    if (FileChecks.exists(path)) {
                        return context.getString(R.string.iptv_ui_resource_selector_copy_of,
                                FileNames.fileName(path));
                    }
                }
                // fall back to a title derived from the uri and its mime type
                return MimeTypeUtils.guessFileName(uri, null,
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                                MimeTypeMap.getFileExtensionFromUrl(uri.toString())));
            }

            case 7:
                // Returns the raw display-name query result, with no check for a blank name and no
                // fallback.
                return ContentResolverUtils.queryColumnString((Context) first, (Uri) second, "_display_name", null, null);

            case 8:
                // Decodes with the charset named by second; an unknown name throws
                // UnsupportedEncodingException, an IOException, and closing the returned reader
                // also closes the stream.
                return new BufferedReader(new InputStreamReader((InputStream) first, (String) second));

            default:
                return null;
        }
    }
}
