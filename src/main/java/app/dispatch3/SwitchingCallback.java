package app.dispatch3;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;

import app.toast.ToastUtils;
import by.rennelor.archive.AutodetectException;
import by.rennelor.iptv4atv.tvinput.tvcontract.epg.EpgStreamHelper$NotEpgException;
import by.rennelor.iptv4atv.ui.settings.SettingsCatchupFragment;
import by.rennelor.iptv4atv.ui.settings.SettingsExpertFragment;
import by.rennelor.iptv4atv.ui.setup.PlaylistInstallationSummaryFragment;
import by.rennelor.iptv4atv.ui.setup.PlaylistSelectorFragment;
import by.rennelor.iptv4atv.ui.setup.SetupActivity;
import by.rennelor.soltedor.R;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplay;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One object stands in for many callback interfaces. Where a method has several behaviours, the
 * type field picks one, and target and the argument are cast to what that branch expects. A
 * mismatched pair fails with ClassCastException at the first cast.
 */
public final class SwitchingCallback implements Hooks.Hook, extractor.BinarySeeker.TimestampConverter, MediaCodecUtil.e_2,
        decoder.OutputBuffer.Owner, inject.Deferred.Handler, Continuation, util.Supplier,
        util.Function, com.google.firebase.firestore.remote.f_2.a_2, functions.Predicate, reactive.Source,
        fiam.MessageStream.Listener, fiam.CampaignSource.Listener, SuccessContinuation, transport.PayloadEncoder,
        pipeline.Stage.Callback, functions.Action, io.reactivex.rxjava3.functions.Consumer {
    public final Object target;
    // Selects which of the merged callbacks this instance performs.
    public final int type;

    public SwitchingCallback(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public long timeToFrame(long presentationTimeUs) {
        extractor.StreamInfo metadata = (extractor.StreamInfo) target;
        // Multiplying before dividing keeps the fraction. For example, 500000 µs at 44100 Hz gives
        // 22050, and the result is held to the range 0 to totalSamples - 1.
        return common.MathUtils.clamp(
                (presentationTimeUs * metadata.sampleRate) / 1_000_000,
                0,
                metadata.totalSamples - 1);
    }

    @Override
    public void accept(Object p0) throws AutodetectException, EpgStreamHelper$NotEpgException, IOException, NoSuchAlgorithmException {
        switch (type) {
            case 0: {
                SettingsCatchupFragment fragment = (SettingsCatchupFragment) target;
                SettingsCatchupFragment.CatchupInfo info = (SettingsCatchupFragment.CatchupInfo) p0;
                Context context = fragment.requireContext();
                SettingsCatchupFragment.logger.debug("Updating catchup info with: {}", info);
                androidx.leanback.widget.Action action = fragment.findActionById(SettingsCatchupFragment.ACTION_ID_CATCHUP_INFO);
                String channels = String.valueOf(info.channelsCount());
                String maxDays = String.valueOf(info.maxDays());
                // Numbers are shown as a warning when no channel supports catchup
                int color;
                // Both numbers share one colour. A count of zero turns them to the warning colour
                // and also swaps the icon below.
                if (info.channelsCount() == 0) {
                    color = R.color.action_warn;
                } else {
                    color = R.color.brand_foreground;
                }
                SpannableStringBuilder builder = new SpannableStringBuilder()
                        .append(fragment.getString(R.string.iptv_settings_catchup_info_channels)).append(" ");
                SpannableString channelsText = checks.Assertions.spannable(channels);
                checks.Assertions.colorize(channelsText, context, color);
                SpannableStringBuilder description = builder.append(channelsText).append("\n")
                        .append(fragment.getString(R.string.iptv_settings_catchup_info_days_max)).append(" ");
                SpannableString maxDaysText = checks.Assertions.spannable(maxDays);
                checks.Assertions.colorize(maxDaysText, context, color);
                action.setLabel1(description.append(maxDaysText));
                if (info.channelsCount() == 0) {
                    Resources resources = fragment.getResources();
                    action.setIcon(androidx.core.content.res.ResourcesCompat.getDrawable(resources, R.drawable.ic_settings_action_catchup_info_none, null));
                }
                fragment.notifyActionChanged(fragment.findActionPositionById(action.getId()));
                break;
            }
            case 1: {
                SettingsExpertFragment fragment = (SettingsExpertFragment) target;
                Boolean supported = (Boolean) p0;
                fragment.tunnelingSupported = supported;
                SettingsExpertFragment.logger.debug("Device {} decoders with tunneling", supported ? "has" : "does not have");
                // The settings list is rebuilt only when tunneling is missing. When it is
                // supported, the existing actions stay as they are.
                if (!supported) {
                    fragment.setActions(fragment.buildSettingsItems());
                }
                break;
            }
            case 2: {
                PlaylistSelectorFragment fragment = (PlaylistSelectorFragment) target;
                Boolean granted = (Boolean) p0;
                if (!granted) {
                    Context context = fragment.j0();
                    ToastUtils.showText(context, context.getString(R.string.iptv_update_channels_permissions_read_storage));
                }
                break;
            }
            case 3: {
                SetupActivity activity = (SetupActivity) target;
                Boolean isAndroidTv = (Boolean) p0;
                // The check is marked done before the flow starts, so the flow runs with the flag
                // already set.
                activity.androidTvChecked = true;
                activity.startSetupFlow(isAndroidTv);
                break;
            }
            case 4: {
                FragmentManager manager = (FragmentManager) target;
                app.playlist.install.ChannelStats stats = (app.playlist.install.ChannelStats) p0;
                PlaylistInstallationSummaryFragment fragment = new PlaylistInstallationSummaryFragment();
                Bundle args = new Bundle(4);
                args.putParcelable("arg.playlist.installation.summary.overview", null);
                args.putParcelable("arg.playlist.installation.summary.stats", stats);
                args.putInt("arg.playlist.installation.summary.stats.stack_id_when_done", -1);
                fragment.m0(args);
                // The back-stack id is only known after the fragment is added. The arguments are
                // therefore written first with -1 and then rewritten with the real id.
                fragment.stackIdWhenDone = GuidedStepSupportFragment.add(manager, fragment);
                Bundle arguments = fragment.n;
                if (arguments == null) {
                    arguments = new Bundle();
                }
                arguments.putInt("arg.playlist.installation.summary.stats.stack_id_when_done", fragment.stackIdWhenDone);
                fragment.m0(arguments);
                break;
            }
            case 5: {
                galsatia.ResourceSelector selector = (galsatia.ResourceSelector) target;
                Uri uri = (Uri) p0;
                selector.onUriPicked(uri);
                break;
            }
            case 6: {
                prefs.store.CachedPreference preference = (prefs.store.CachedPreference) target;
                // The latest value replaces the cached one with no comparison.
                preference.cachedValue = p0;
                break;
            }
            case 7: {
                AtomicLong subscribedAt = (AtomicLong) target;
                disposables.Subscription subscription = (disposables.Subscription) p0;
                // Only the first subscription records the time. Any later one finds a non-zero
                // value and throws.
                if (!subscribedAt.compareAndSet(0, SystemClock.uptimeMillis())) {
                    throw new IllegalStateException("RxMeasure is subscribed already");
                }
                break;
            }
            case 8: {
                functions.PairConsumer consumer = (functions.PairConsumer) target;
                Throwable error = (Throwable) p0;
                if (consumer != null) {
                    // The flag is true for cancellation and for an empty source. A null consumer
                    // makes this a no-op.
                    consumer.accept(error, error instanceof CancellationException || error instanceof NoSuchElementException);
                }
                break;
            }
            case 9: {
                messaging.InAppMessagingCore core = (messaging.InAppMessagingCore) target;
                inapp.TriggeredMessage triggered = (inapp.TriggeredMessage) p0;
                FirebaseInAppMessagingDisplay display = core.display;
                // Without a registered display, the triggered message is dropped.
                if (display != null) {
                    inapp.Message message = triggered.message;
                    String triggeringEvent = triggered.triggeringEvent;
                    fiam.CallbacksFactory factory = core.callbacksFactory;
                    fiam.DisplayCallbacks callbacks = new fiam.DisplayCallbacks(factory.impressionStorage, factory.clock,
                            factory.schedulers, factory.rateLimiter, factory.campaignCache, factory.rateLimit,
                            factory.metricsLogger, message, triggeringEvent);
                    display.displayMessage(message, callbacks);
                }
                break;
            }
            case 10: {
                TaskCompletionSource source = (TaskCompletionSource) target;
                // The task is completed with the argument. TaskCompletionSource rejects a second
                // result once the task is complete.
                source.setResult(p0);
                break;
            }
            case 11: {
                fiam.AnalyticsEventsManager manager = (fiam.AnalyticsEventsManager) target;
                fetch.FetchResponse response = (fetch.FetchResponse) p0;
                Set<String> eventNames = new HashSet<>();
                // Names are collected into a set, so an event shared by several campaigns is
                // registered once, and empty names are skipped.
                for (campaigns.Campaign campaign : response.messages()) {
                    for (messaging.TriggeringCondition condition : campaign.triggeringConditions()) {
                        if (!TextUtils.isEmpty(condition.event().name())) {
                            eventNames.add(condition.event().name());
                        }
                    }
                }
                if (eventNames.size() > 50) {
                    checks.Assertions.logInfo("Too many contextual triggers defined - limiting to 50");
                }
                checks.Assertions.logDebug("Updating contextual triggers for the following analytics events: " + eventNames);
                manager.eventsListener.update(eventNames);
                break;
            }
            case 12: {
                fiam.TestDeviceHelper helper = (fiam.TestDeviceHelper) target;
                fetch.FetchResponse response = (fetch.FetchResponse) p0;
                if (!helper.isTestDevice) {
                    // The counter only advances while this is a fresh install. After the fifth
                    // fetch the flag is cleared in memory and in preferences, so it stays cleared
                    // across restarts.
                    if (helper.isFreshInstall && (helper.fetchCount = helper.fetchCount + 1) >= 5) {
                        helper.isFreshInstall = false;
                        helper.preferences.setBoolean("fresh_install", false);
                    }
                    Iterator<campaigns.Campaign> iterator = response.messages().iterator();
                    while (iterator.hasNext()) {
                        // The first test campaign is enough to mark the device. Once marked, this
                        // whole block is skipped on later fetches.
                        if (iterator.next().isTestCampaign()) {
                            helper.isTestDevice = true;
                            helper.preferences.setBoolean("test_device", true);
                            checks.Assertions.logInfo("Setting this device as a test device");
                            break;
                        }
                    }
                }
                break;
            }
            default: {
                campaigns.Campaign campaign = (campaigns.Campaign) target;
                Boolean impressed = (Boolean) p0;
                // Only payload types 1 and 2 are logged. Any other type is ignored.
                if (solver.SolverMath.same(campaign.payloadType(), 1)) {
                    checks.Assertions.logInfo(String.format("Already impressed campaign %s ? : %s", campaign.vanillaPayload().id(), impressed));
                } else if (solver.SolverMath.same(campaign.payloadType(), 2)) {
                    checks.Assertions.logInfo(String.format("Already impressed experiment %s ? : %s", campaign.experimentPayload().id(), impressed));
                }
                break;
            }
        }
    }

    @Override
    public Object apply(Object p0) {
        Object result;
        switch (type) {
            case 11: {
                local.SqlDocumentCache documentCache = (local.SqlDocumentCache) target;
                Cursor cursor = (Cursor) p0;
                // The blob is in column 0 and the int in column 1. The overlay row below uses the
                // opposite column order.
                byte[] blob = cursor.getBlob(0);
                result = documentCache.decode(cursor.getInt(1), blob);
                break;
            }
            case 12: {
                local.SqlOverlayCache overlayCache = (local.SqlOverlayCache) target;
                Cursor cursor = (Cursor) p0;
                result = overlayCache.decodeOverlay(cursor.getInt(0), cursor.getBlob(1));
                break;
            }
            default: {
                sessions.EventLogger eventLogger = (sessions.EventLogger) target;
                sessions.SessionEvent event = (sessions.SessionEvent) p0;
                encoders.DataEncoder encoder = sessions.SessionEvents.ENCODER;
                StringWriter writer = new StringWriter();
                try {
                    encoder.encode(event, writer);
                } catch (IOException ignored) {
                }
                String json = writer.toString();
                Log.d("EventGDTLogger", "Session Event: ".concat(json));
                result = json.getBytes(charset.Charsets.UTF_8);
                break;
            }
        }
        return result;
    }

    @Override
    public void recycle(decoder.OutputBuffer buffer) {
        switch (type) {
            case 4: {
                decoder.BaseDecoder owner = (text.TextDecoder) target;
                text.TextOutputBuffer outputBuffer = (text.TextOutputBuffer) buffer;
                synchronized (owner.lock) {
                    // Buffers are cleared before going back to the pool, so stale cues are not
                    // handed out again.
                    outputBuffer.clear();
                    // The old count is the free slot. It is bumped first and the buffer is stored
                    // at that index, all under the lock so the count and array stay consistent.
                    int index = owner.availableOutputCount;
                    owner.availableOutputCount = index + 1;
                    owner.availableOutputs[index] = outputBuffer;
                    // A waiting decoder thread is woken only when queued input exists, since a
                    // free output buffer is what it can be waiting on.
                    boolean shouldNotify = !owner.queuedInputs.isEmpty() && owner.availableOutputCount > 0;
                    if (shouldNotify) {
                        owner.lock.notify();
                    }
                }
                break;
            }
            default: {
                caption.CaptionDecoder owner = (caption.CaptionDecoder) target;
                text.TextOutputBuffer outputBuffer = (caption.CaptionDecoder.CaptionOutputBuffer) buffer;
                outputBuffer.clear();
                owner.availableOutputBuffers.add(outputBuffer);
                break;
            }
        }
    }

    @Override
    public void bindListener(streams.CreateSource.Emitter emitter) {
        listeners.ListenerHolder holder = (listeners.ListenerHolder) target;
        // The registry gets a new instance of this class of type 18 wrapping the emitter, so
        // registry events reach that emitter.
        holder.registry.listener = new SwitchingCallback(emitter, 18);
    }

    @Override
    public int d(Object p0) {
        TrackFormat format = (TrackFormat) target;
        com.google.android.exoplayer2.mediacodec.a_2 codecInfo = (com.google.android.exoplayer2.mediacodec.a_2) p0;
        try {
            // Returns 1 when the codec check passes, 0 when it does not, and -1 when querying the
            // decoder throws.
            return codecInfo.b(format) ? 1 : 0;
        } catch (MediaCodecUtil.DecoderQueryException ignored) {
            return -1;
        }
    }

    public void submitBytes(byte[] bytes) {
        transport.EventSink sink = (transport.EventSink) target;
        // Every submitted payload is sent at default priority.
        transport.LoggedEvent<byte[]> event = new transport.LoggedEvent<>(bytes, transport.EventPriority.DEFAULT);
        ((backend.EventSender) sink).send(event);
    }

    @Override
    public Object get() {
        local.Backfiller backfiller = (local.Backfiller) target;
        providers.ValueSupplier<local.IndexStore> localDocumentsProvider = backfiller.indexStoreSupplier;
        local.IndexStore documentsCache = localDocumentsProvider.get();
        Set<String> processedCollections = new HashSet<>();
        int maxDocuments;
        int leftToProcess = maxDocuments = backfiller.maxDocumentsToProcess;
        while (leftToProcess > 0) {
            String collectionGroup = documentsCache.nextCollectionGroup();
            // Each group is processed at most once per call. The loop also stops when the store
            // offers no group or offers one again.
            if (collectionGroup == null || processedCollections.contains(collectionGroup)) {
                break;
            }
            util.Logging.log(1, "IndexBackfiller", "Processing collection: %s", collectionGroup);
            local.IndexStore cache = localDocumentsProvider.get();
            local.DocumentsView documentOverlayCache = backfiller.documentsViewSupplier.get();
            model.ReadOffset offset = cache.minOffset(collectionGroup);
            // The fetch is capped at the remaining budget, so one large collection group cannot go
            // past maxDocumentsToProcess.
            Map<model.DocumentId, model.StoredDocument> docs = documentOverlayCache.remoteDocuments.getAll(collectionGroup, offset, leftToProcess);
            Map<Integer, mutation.PendingOverlay> overlays;
            // Overlays only use whatever budget the remote documents left. If the documents
            // already used it all, no overlays are read.
            if (leftToProcess - docs.size() > 0) {
                overlays = documentOverlayCache.overlays.getOverlays(
                        offset.batchId, leftToProcess - docs.size(), collectionGroup);
            } else {
                overlays = Collections.emptyMap();
            }
            int largestBatchId = -1;
            for (mutation.PendingOverlay overlay : overlays.values()) {
                // A document that has only an overlay is still indexed. A partial change needs the
                // stored remote base to apply to, and any other change starts from a missing
                // document.
                if (!docs.containsKey(overlay.key())) {
                    docs.put(
                            overlay.key(),
                            overlay.change() instanceof mutation.PartialChange
                                    ? documentOverlayCache.remoteDocuments.get(overlay.key())
                                    : model.StoredDocument.missing(overlay.key()));
                }
                largestBatchId = Math.max(largestBatchId, overlay.batchId());
            }
            documentOverlayCache.populateOverlays(overlays, docs.keySet());
            Map<model.DocumentId, local.ViewedDocument> bundledDocuments =
                    documentOverlayCache.computeViews(docs, overlays, Collections.emptySet());
            collections.SortedMapping<model.DocumentId, model.DocumentValue> modifiedDocuments = model.Documents.EMPTY_MAP;
            for (Map.Entry<model.DocumentId, local.ViewedDocument> entry : bundledDocuments.entrySet()) {
                modifiedDocuments =
                        modifiedDocuments.insert(entry.getKey(), entry.getValue().document);
            }
            cache.updateIndexEntries(modifiedDocuments);
            // This starts from the previous offset, so the stored offset never moves backwards
            // when nothing newer was read.
            model.ReadOffset newOffset = offset;
            for (Map.Entry<model.DocumentId, model.DocumentValue> entry : modifiedDocuments) {
                model.ReadOffset entryOffset = model.Index.Offset.of(entry.getValue());
                if (entryOffset.compareTo(newOffset) > 0) {
                    newOffset = entryOffset;
                }
            }
            model.Version readTime = newOffset.readTime;
            // The batch id keeps the larger of the overlays seen and the earlier offset, so
            // batches that were already covered are not reread.
            largestBatchId = Math.max(largestBatchId, offset.batchId);

            model.ReadOffset lastSeenOffset =
                    new model.ReadOffset(readTime, newOffset.documentId, largestBatchId);
            util.Logging.log(1, "IndexBackfiller", "Updating offset: %s", lastSeenOffset);
            cache.updateCollectionGroup(collectionGroup, lastSeenOffset);

            int documentsRead = modifiedDocuments.size();
            leftToProcess -= documentsRead;
            processedCollections.add(collectionGroup);
        }
        // This is the number of documents handled. For example, with a budget of 50, reads of 30
        // and 15 leave 5 and return 45.
        return maxDocuments - leftToProcess;
    }

    @Override
    public void onDependencyReady(inject.Provider provider) {
        switch (type) {
            case 6: {
                crash.NativeComponentDeferred deferred = (crash.NativeComponentDeferred) target;
                // The debug line is written only when debug logging is enabled for this tag.
                if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                    Log.d("FirebaseCrashlytics", "Crashlytics native component now available.", null);
                }
                crash.NativeComponent component = (crash.NativeComponent) provider.get();
                deferred.component.set(component);
                break;
            }
            case 9: {
                auth.TokenProvider tokenProvider = (auth.TokenProvider) target;
                // Assigning the auth, refreshing state and adding the listener happen under the
                // provider's monitor. Other synchronized code never sees the auth set before the
                // state is updated.
                synchronized (tokenProvider) {
                    tokenProvider.internalAuth = (authapi.InternalAuth) provider.get();
                    // The state is refreshed from the new auth before the listener is attached.
                    tokenProvider.updateState();
                    tokenProvider.internalAuth.addListener(tokenProvider.listener);
                }
                break;
            }
            default: {
                fiam.DeferredHolder holder = (fiam.DeferredHolder) target;
                holder.value = provider.get();
                break;
            }
        }
    }

    @Override
    public boolean test(Object p0) {
        boolean b = false;
        switch (type) {
            case 14: {
                fiam.CacheExpiry expiry = (fiam.CacheExpiry) target;
                long durationMillis = ((fetch.FetchResponse) p0).expirationMillis();
                long now = expiry.clock.now();
                File cacheFile = new File(expiry.application.getApplicationContext().getFilesDir(), "fiam_eligible_campaigns_cache_file");
                // A non-zero value is compared with the clock as an absolute expiry time. With
                // zero, the result is true when the cache file is missing or was written less than
                // a day ago.
                if (durationMillis != 0) {
                    if (now < durationMillis) {
                        b = true;
                    }
                } else if (!cacheFile.exists() || now < cacheFile.lastModified() + TimeUnit.DAYS.toMillis(1L)) {
                    b = true;
                }
                break;
            }
            default: {
                fiam.CampaignFilter filter = (fiam.CampaignFilter) target;
                campaigns.Campaign campaign = (campaigns.Campaign) p0;
                // Test devices accept every campaign whatever its time window. On other devices,
                // payload types other than 1 and 2 are always rejected.
                if (!filter.deviceState.isTestDevice) {
                    long start, end;
                    if (solver.SolverMath.same(campaign.payloadType(), 1)) {
                        start = campaign.vanillaPayload().startTimeMillis();
                        end = campaign.vanillaPayload().endTimeMillis();
                    } else if (solver.SolverMath.same(campaign.payloadType(), 2)) {
                        start = campaign.experimentPayload().startTimeMillis();
                        end = campaign.experimentPayload().endTimeMillis();
                    } else {
                        b = false;
                        break;
                    }
                    long now = filter.clock.now();
                    // Both bounds are exclusive. A campaign exactly at its start or end time is
                    // rejected.
                    b = now > start && now < end;
                } else {
                    b = true;
                }
                break;
            }
        }
        return b;
    }

    @Override
    public Object then(Task task) throws IOException {
        switch (type) {
            case 7: {
                boolean enqueued;
                if (task.isSuccessful()) {
                    reports.ReportWithSession report = (reports.ReportWithSession) task.getResult();
                    logging.CrashLogger logger = logging.CrashLogger.DEFAULT;
                    logger.debug("Crashlytics report successfully enqueued to DataTransport: " + report.sessionId());
                    File reportFile = report.reportFile();
                    // A report that cannot be deleted is only warned about and still counts as
                    // enqueued.
                    if (reportFile.delete()) {
                        logger.debug("Deleted report file: " + reportFile.getPath());
                    } else {
                        logger.warn("Crashlytics could not delete report file: " + reportFile.getPath(), null);
                    }
                    enqueued = true;
                } else {
                    Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport",
                            task.getException());
                    enqueued = false;
                }
                return enqueued;
            }
            case 8: {
                CountDownLatch latch = (CountDownLatch) target;
                // The latch is released whether the task succeeded or failed.
                latch.countDown();
                return null;
            }
            default: {
                // An IOException stored in the task is rethrown as it is, and a null bundle is
                // treated as the service being unavailable.
                BaseBundle result = (Bundle) ((Task<?>) task).getResult(IOException.class);
                if (result == null) {
                    throw new IOException("SERVICE_NOT_AVAILABLE");
                }
                // A registration id wins, then an unregistered value. Otherwise the error text
                // becomes the exception, with RST mapped to INSTANCE_ID_RESET.
                String string = result.getString("registration_id");
                if (string == null) {
                    string = result.getString("unregistered");
                    if (string == null) {
                        String error = result.getString("error");
                        if ("RST".equals(error)) {
                            throw new IOException("INSTANCE_ID_RESET");
                        }
                        if (error != null) {
                            throw new IOException(error);
                        }
                        // A bundle with none of the expected keys is logged with a stack trace and
                        // reported as the service being unavailable.
                        Log.w("FirebaseMessaging", "Unexpected response: " + result, new Throwable());
                        throw new IOException("SERVICE_NOT_AVAILABLE");
                    }
                }
                return string;
            }
        }
    }

    @Override
    public Task then(Object p0) {
        // The argument is ignored, and an already completed task holding target is returned.
        return Tasks.forResult((com.google.firebase.remoteconfig.internal.b_2.a_2) target);
    }
}
