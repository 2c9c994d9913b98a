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
import broadcast.LocalReceiverRegistry;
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
import client.DocumentClient;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;
import contract.ChannelValidator;
import device.BuildFlags;
import diskcache.CacheEntry;
import diskcache.CacheFiles;
import diskcache.FileStorage;
import epg.EpgResource;
import fileaccess.ContentResolverUtils;
import files.FileChecks;
import io.reactivex.rxjava3.core.Single;
import local.LocalDocuments;
import messaging.MessagingServiceStarter;
import messaging.WakeLockServiceStarter;
import model.DocKey;
import model.MutableDoc;
import mutation.FieldSelection;
import mutation.PartialMutation;
import mutation.PendingOverlay;
import paths.PathNames;
import protostore.ProtoFileStorage;
import remoteconfig.FetchSettings;
import remoteconfig.FirebaseSettings;
import analytics.Analytics;
import galsatia.ResourceSelector;
import serialization.JsonEngine;
import text.TextEllipsizer;
import time.CommitTime;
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
 * not at construction. Any kind outside 0 to 13, negative ones included, runs writeTextFile.
 */
public final class SwitchCallable implements Callable<Object>, io.reactivex.rxjava3.functions.Supplier<Object> {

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
                return ((SessionPlayerMixin) first).createMediaRequest((TuningInfo) second);

            case 1:
                return TimeShiftSession.selectTimeShift((TimeShiftSession) first, (TuningInfo) second);

            case 2: {
                TvSessionMemoryTrimmerConfig.RestartCondition condition =
                        (TvSessionMemoryTrimmerConfig.RestartCondition) first;

                MemoryTrimEventBase event = (MemoryTrimEventBase) second;
                MemoryStats memoryStats = event.getMemoryStats();

                // The * 1024 treats total PSS as kilobytes and turns it into bytes. Example:
                // 200,000 KB gives 204,800,000 bytes. With availMem 800,000,000 that gives
                // availableForApp 1,004,800,000.
                long appConsumed = memoryStats.getProcessMemory().getTotalPss() * 1024;
                long availableForApp = memoryStats.getAvailMem() + appConsumed;
                // Continuing the example: triggerRatio 0.5 gives 502,400,000, and memoryClass 256
                // gives 268,435,456 bytes. The smaller value, 268,435,456, becomes the cap.
                long memCapTarget = Math.min(
                        memoryStats.getDevice().getMemoryClass() * 1024L * 1024L,
                        (long) (condition.triggerRatio() * availableForApp));

                // Example ratio: 204,800,000 / 268,435,456 ≈ 0.76, which passes a targetRatio of
                // 0.7. If memCapTarget is 0, float division gives Infinity, which passes, or NaN
                // when appConsumed is also 0, which fails.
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
                LocalReceiverRegistry receiverManager = (LocalReceiverRegistry) first;
                IntentFilter iFilter = (IntentFilter) second;

                Messages.ResponseReceiver receiver = new Messages.ResponseReceiver();
                receiverManager.registerReceiver(receiver, iFilter);
                return receiver;
            }

            case 4: {
                Context context = (Context) first;
                Logger logger = (Logger) second;
                ContentResolver cr = context.getContentResolver();

                // Program, recording and reminder deletes are not guarded here, so their
                // exceptions leave call() and the channel delete never runs.
                int programsDeleted = ProgramsDao.programs(logger).deleteAll();
                // When a build flag disables a feature, its table is left untouched and its count
                // is reported as 0.
                int recordingsDeleted = !BuildFlags.SUPPORTS_RECORDINGS ? 0 :
                        ProgramsDao.recordings(logger).deleteAll();
                int reminderProgramsDeleted = !BuildFlags.SUPPORTS_REMINDERS ? 0 :
                        new ProgramsDao(ProgramsDao.REMINDER_PROGRAMS_URI,
                                ProgramsDao.ReminderMapper.INSTANCE,
                                logger).deleteAll();

                int channelsDeleted = 0;
                // A failed channel delete is logged and reported but not rethrown, so the result
                // still arrives with channelsDeleted = 0.
                try {
                    channelsDeleted = cr.delete(ChannelValidator.Channels.CONTENT_URI, null, null);
                    logger.debug("Removed all ({}) channels from DB", channelsDeleted);
                } catch (Exception deleteErr) {
                    logger.error("Failed to delete channels\n", deleteErr);
                    Analytics.hub().notifyError(deleteErr);
                }

                return Single.just(new CleanupResult(
                        channelsDeleted,
                        programsDeleted,
                        recordingsDeleted,
                        reminderProgramsDeleted));
            }

            case 5:
                return PlaylistUpdateWorker.fetchInstallationConfig((JsonEngine) first, (String) second);

            case 6: {
                Context context = (Context) first;
                EpgResource resource = (EpgResource) second;
                Uri uri = (Uri) resource.getUri();

                if (UriUtils.isContentUri(uri)) {
                    String displayName =
                            ContentResolverUtils.queryString(context, uri, "_display_name", null, null);
                    // A blank or missing display name falls through to the generic title below
                    // instead of producing an empty "copy of" name.
                    if (!TextEllipsizer.isBlank(displayName)) {
                        PlaylistConfigureFragment.LOG.debug("Got filename from display name: [{}]", displayName);
                        return context.getString(R.string.iptv_setup_playlist_configuration_epg_name_copy_of,
                                displayName);
                    }
                } else if (UriUtils.isFileUri(uri)) {
                    String path = uri.getPath();
                    // A file uri without a path throws here rather than reaching the existence
                    // check.
                    Objects.requireNonNull(path);
                    // A file that no longer exists falls through to the generic title.
                    if (FileChecks.exists(path)) {
                        return context.getString(R.string.iptv_ui_resource_selector_copy_of,
                                PathNames.getFileName(path));
                    }
                }
                // fall back to a title derived from the uri and its mime type
                return ResourceSelector.getTitle(uri, null,
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                                MimeTypeMap.getFileExtensionFromUrl(uri.toString())));
            }

            case 7:
                return ContentResolverUtils.queryString((Context) first, (Uri) second, "_display_name", null, null);

            case 8:
                // second is a charset name. An unknown name throws UnsupportedEncodingException,
                // which is an IOException.
                return new BufferedReader(new InputStreamReader((InputStream) first, (String) second));

            case 9: {
                DocumentClient facadeInstance = (DocumentClient) first;
                DocKey typeId = (DocKey) second;

                LocalDocuments forwarder = facadeInstance.localStore.documentsView;
                PendingOverlay forward = forwarder.overlays.getOverlay(typeId);

                // A non-partial overlay is applied to an invalid document, so the remote copy is
                // not read. A partial overlay is applied on top of the remote copy.
                MutableDoc backendResult = forward != null && !(forward.getMutation() instanceof PartialMutation)
                        ? MutableDoc.invalid(typeId)
                        : forwarder.remoteDocuments.get(typeId);

                if (forward != null) {
                    // The overlay is applied with an empty field selection and the current time as
                    // its commit time.
                    forward.getMutation().applyLocally(backendResult, FieldSelection.EMPTY,
                            new CommitTime(new Date()));
                }
                return backendResult;
            }

            case 10: {
                ProtoFileStorage storage = (ProtoFileStorage) first;
                Parser parser = (Parser) second;

                // Same lock as writeCache, so a read never overlaps a write of the same file.
                synchronized (storage) {
                    try (FileInputStream fis = storage.context.openFileInput(storage.fileName)) {
                        return (MessageLite) parser.parseFrom(fis);
                    } catch (InvalidProtocolBufferException | FileNotFoundException e) {
                        Assertions.logWarning("Recoverable exception while reading cache: " + e.getMessage());
                        return null;
                    }
                }
            }

            case 11:
                return writeCache();

            case 12:
                return startMessagingService();

            case 13:
                saveFetchSettings();
                return null;

            default:
                writeTextFile();
                return null;
        }
    }

    /**
     * Overwrites the cache file with the entry's UTF-8 text, under the storage lock so concurrent
     * writers do not interleave.
     */
    private void writeTextFile() throws IOException {
        CacheFiles cacheFiles = (CacheFiles) first;
        CacheEntry cacheFile = (CacheEntry) second;

        FileStorage diskCache = cacheFiles.storage;

        synchronized (diskCache) {
            try (FileOutputStream outputStream = diskCache.context
                    .openFileOutput(diskCache.fileName, Context.MODE_PRIVATE)) {
                outputStream.write(cacheFile.toString().getBytes("UTF-8"));
            }
        }
    }

    /**
     * MODE_PRIVATE replaces the file rather than appending. The value is returned unchanged so the
     * caller gets back what was stored.
     */
    private Object writeCache() throws IOException {
        ProtoFileStorage storage = (ProtoFileStorage) first;
        MessageLite value = (MessageLite) second;

        synchronized (storage) {
            try (FileOutputStream fos = storage.context
                    .openFileOutput(storage.fileName, Context.MODE_PRIVATE)) {
                fos.write(value.toByteArray());
            }
        }
        return value;
    }

    /**
     * Returns -1 when the service started, 404 when no service matched, 401 on SecurityException
     * and 402 on IllegalStateException.
     */
    private Integer startMessagingService() {
        Context context = (Context) first;
        Intent intent = (Intent) second;

        MessagingServiceStarter helper = MessagingServiceStarter.getInstance();
        if (Log.isLoggable("FirebaseMessaging", 3)) {
            Log.d("FirebaseMessaging", "Starting service");
        }
        // The intent is queued in the helper before any start attempt, even if the start fails
        // below.
        helper.messagingEvents.offer(intent);

        Intent foregroundIntent = new Intent("com.google.firebase.MESSAGING_EVENT");
        foregroundIntent.setPackage(context.getPackageName());

        // resolve the target service class once and cache it in the helper
        String targetIntentService;
        // Resolved once under the helper lock. A failed or foreign-package resolution leaves
        // serviceClassName null, so the next call tries again.
        synchronized (helper) {
            targetIntentService = helper.serviceClassName;
            if (targetIntentService == null) {
                ResolveInfo info = context.getPackageManager().resolveService(foregroundIntent, 0);
                if (info == null || info.serviceInfo == null) {
                    Log.e("FirebaseMessaging",
                            "Failed to resolve target intent service, skipping classname enforcement");
                } else {
                    ServiceInfo serviceInfo = info.serviceInfo;
                    String name = serviceInfo.name;
                    if (context.getPackageName().equals(serviceInfo.packageName) && name != null) {
                        // A leading "." marks a class name relative to the package, so the package
                        // name is prefixed. Example: ".Svc" becomes the package name followed by
                        // ".Svc".
                        if (name.startsWith(".")) {
                            helper.serviceClassName = context.getPackageName() + serviceInfo.name;
                        } else {
                            helper.serviceClassName = serviceInfo.name;
                        }
                        targetIntentService = helper.serviceClassName;
                    } else {
                        Log.e("FirebaseMessaging",
                                "Error resolving target intent service, skipping classname enforcement. Resolved service was: "
                                        + serviceInfo.packageName + "/" + serviceInfo.name);
                    }
                }
            }
        }

        if (targetIntentService != null) {
            if (Log.isLoggable("FirebaseMessaging", 3)) {
                Log.d(
                        "FirebaseMessaging",
                        "Restricting intent to a specific service: " + targetIntentService);
            }

            // Only set when resolution succeeded. Otherwise the intent stays package-scoped only.
            foregroundIntent.setClassName(context.getPackageName(), targetIntentService);
        }

        int errorCode;
        try {
            ComponentName component;
            if (helper.hasWakeLockPermission(context)) {
                component = WakeLockServiceStarter.startWakefulService(context, foregroundIntent);
            } else {
                component = context.startService(foregroundIntent);
                Log.d(
                        "FirebaseMessaging",
                        "Missing wake lock permission, service start may be delayed");
            }

            if (component == null) {
                Log.e("FirebaseMessaging", "Error while delivering the message: ServiceIntent not found.");
                errorCode = 404;
            } else {
                errorCode = -1;
            }
        } catch (SecurityException e) {
            Log.e("FirebaseMessaging", "Error while delivering the message to the serviceIntent", e);
            errorCode = 401;
        } catch (IllegalStateException e) {
            Log.e(
                    "FirebaseMessaging",
                    "Failed to start service while in background: " + e);
            errorCode = 402;
        }
        return errorCode;
    }

    /**
     * Both values go into one edit and are committed while holding storage.b.
     */
    private void saveFetchSettings() {
        FirebaseSettings settings = (FirebaseSettings) first;
        FetchSettings fetchSettings = (FetchSettings) second;

        com.google.firebase.remoteconfig.internal.c_2 storage = settings.metadataClient;
        synchronized (storage.b) {
            storage.a
                    .edit()
                    .putLong("fetch_timeout_in_seconds", fetchSettings.fetchTimeoutInSeconds)
                    .putLong("minimum_fetch_interval_in_seconds", fetchSettings.minimumFetchIntervalInSeconds)
                    .commit();
        }
    }
}
