/*
 * Packs many unrelated short callbacks into one RxJava Consumer. The kind fixed at construction
 * selects a branch in accept, target and extra are two captured values that the branch casts to
 * its own types, and the consumed item is the stream element. Branches log app_open, close input
 * streams, forward present config values to a relay, handle memory-trim events, clean up after a
 * recording stops, answer a local broadcast request, write logo hashes, refresh a guided action
 * and chain a Completable whose error comes back through kind 18. A value of the wrong class for
 * the kind throws ClassCastException.
 */
package app.analytics3;

import app.tvcontent.RecordingBase;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.SparseArray;

import androidx.leanback.app.GuidedStepSupportFragment;

import by.rennelor.archive.AutodetectException;
import by.rennelor.iptv4atv.tvinput.service.SessionPlayerMixin;
import by.rennelor.iptv4atv.tvinput.service.messages.Messages;
import by.rennelor.iptv4atv.tvinput.tvcontract.epg.EpgStreamHelper$NotEpgException;
import by.rennelor.iptv4atv.tvinput.tvcontract.logo.TvContractLogoUtils$LogoHashUpdateException;
import by.rennelor.mem.MemoryTrimWatcherConfig;
import by.rennelor.soltedor.R;

import app.tvinput.RecordingSession;
import app.tvinput.TuneRequest;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.helpers.LimitEntriesLogger;
import org.slf4j.helpers.SubstituteLogger;

import app.events.SessionExtension;

import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterators;
import com.jakewharton.rxrelay3.Relay;

import androidx.leanback.widget.Action;
import androidx.leanback.widget.GuidedAction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.BiConsumer;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import org.apache.commons.io.IOUtils;

/**
 * Kinds 0 to 17 have their own branches; every other kind value reaches the default branch.
 */
public final class MultiActionConsumer implements Consumer {
    public final int kind;
    public final Object target;
    public final Object extra;

    public MultiActionConsumer(int kind, Object target, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void accept(final Object obj) throws
            AutodetectException,
            EpgStreamHelper$NotEpgException,
            IOException,
            NoSuchAlgorithmException, Throwable {
        // Passed as the flag in the default branch when the failure is a CancellationException or
        // NoSuchElementException.
        final boolean doneFlag = true;
        final int kind = this.kind;
        // extra is read as sink and target as actionHint; each branch renames and casts them for
        // its own use.
        final Object sink = this.extra;
        final Object actionHint = this.target;
        switch (kind) {
            case 0:
                SessionExtendLogger appOpenAnalytics = (SessionExtendLogger) actionHint;
                Bundle openBundle = (Bundle) sink;
                SessionExtension openEvent = (SessionExtension) obj;
                // The Bundle is the one captured at construction, so every SessionExtension item
                // logs the same parameters.
                appOpenAnalytics.analytics.logEvent("app_open", openBundle);
                break;
            case 1:
                LimitEntriesLogger zipLogger = (LimitEntriesLogger) actionHint;
                String entryName = (String) sink;
                InputStream zipStream = (InputStream) obj;
                ImmutableMap compressorFactories = app.archive.ArchiveDetector.compressorFactories;
                zipLogger.trace("Closing zip entry: {}", entryName);
                // IOUtils.close accepts a null stream but lets an IOException from close propagate
                // out of accept.
                IOUtils.close(zipStream);
                break;
            case 2:
                String configName = (String) actionHint;
                Relay provider = (Relay) sink;
                Optional configUpdate = (Optional) obj;
                Logger configLog = app.sharedconfig.ConfigObserver.log;
                boolean hasValue = configUpdate.isPresent();
                Logger logger = app.sharedconfig.ConfigObserver.log;
                // An absent Optional is only warned about, so the relay receives nothing for it;
                // present values are forwarded unwrapped.
                if (!hasValue) {
                    logger.warn("Got empty config ({}). Skip.", configName);
                } else {
                    Object v = configUpdate.get();
                    logger.debug("Config ({}) updated: {}", configName, v);
                    provider.accept(v);
                }
                break;
            case 3:
                app.tvinput.EpgInfoPublisher.Snapshot channelSnapshot = (app.tvinput.EpgInfoPublisher.Snapshot) actionHint;
                String videoFormat = (String) sink;
                Disposable formatDisposable = (Disposable) obj;
                Logger formatLog = app.tvinput.EpgInfoPublisher.LOG;
                Long channelId = channelSnapshot.getId();
                // This branch and the next only write a debug line; neither changes the snapshot.
                app.tvinput.EpgInfoPublisher.LOG.debug("Updating video format for the channel {} with {}", channelId, videoFormat);
                break;
            case 4:
                app.tvinput.EpgInfoPublisher.Snapshot snap = (app.tvinput.EpgInfoPublisher.Snapshot) actionHint;
                app.tvcontent.Program2 mediaInfo = (app.tvcontent.Program2) sink;
                Disposable programDisposable = (Disposable) obj;
                Logger programLog = app.tvinput.EpgInfoPublisher.LOG;
                Long programId = snap.getId();
                app.tvinput.EpgInfoPublisher.LOG.debug("Updating program {} with media info: {}", programId, mediaInfo);
                break;
            case 5:
                SessionPlayerMixin mixin = (SessionPlayerMixin) actionHint;
                Logger tuneLogger = (Logger) sink;
                TuneRequest tuneRequest = (TuneRequest) obj;
                mixin.getClass();
                tuneLogger.debug("Tuning. Stop playback.");
                // Runs for every tune request after the debug line; whether playback is actually
                // released is left to releaseOnStopIfNeeded.
                mixin.releaseOnStopIfNeeded();
                break;
            case 6:
                by.rennelor.iptv4atv.tvinput.service.TvSessionMemoryTrimmer trimObserver =
                        (by.rennelor.iptv4atv.tvinput.service.TvSessionMemoryTrimmer) actionHint;
                final SparseArray sparseArray = (SparseArray) sink;
                app.memory.MemoryTrimEventBase trimEvent = (app.memory.MemoryTrimEventBase) obj;
                // The level's numeric value indexes the SparseArray; a value with no entry yields
                // null from SparseArray.get, and that null is what gets recorded.
                trimObserver.metrics.recordTrimLevel((String) sparseArray.get(trimEvent.getLevel().value));
                break;
            case 7:
                RecordingSession rec = (RecordingSession) actionHint;
                app.catchup.RecordingParams params = (app.catchup.RecordingParams) sink;
                final Uri par = (Uri) obj;
                int defaultId = RecordingSession.NONE;
                // Notifies the mixin first, then clears the program Uri, start time and recorder
                // so the session no longer refers to the finished recording.
                rec.mixin.notifyRecordingStopped(par);
                rec.programUri = null;
                rec.recordingStartTime = -9223372036854775807L;
                rec.recorder = null;
                RecordingBase recRec = params.getStatusKey();
                // The toast fills the catch-up string resource with the title and expiry time of
                // the record from getStatusKey, the time formatted by Assertions.formatDate.
                final String message = rec.getContext()
                        .getString(R.string.iptv_rec_toast_catchup_saved, recRec.getTitle(), checks.Assertions.formatDate(recRec.getExpireTimeUtcMillis()));
                rec.sessionHelper.showToast(message);
                break;
            case 8:
                Context context = (Context) actionHint;
                final Messages.Request request = (Messages.Request) sink;
                Intent sourceIntent = (Intent) obj;
                Logger requestLog = Messages.LOG;
                String action = request.getAction();
                Logger logger4 = Messages.LOG;
                logger4.debug("Got request: {}", sourceIntent);
                // The response action is built by MiscUtils.concatStrings from the request action
                // and ".response".
                final Intent responseIntent = new Intent(work.impl.MiscUtils.concatStrings(action, ".response"));
                sourceIntent.getExtras();
                final Bundle args = request.getArguments();
                // Request arguments are copied only when present, so a request without arguments
                // gets a response with no extras.
                if (args != null) {
                    responseIntent.putExtras(args);
                }
                logger4.debug("Sending response: {}", responseIntent);
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
                // sendBroadcastSync runs any registered local receivers before returning, so the
                // response is handled before accept finishes.
                broadcastManager.sendBroadcastSync(responseIntent);
                break;
            case 9:
                app.playlist.install.InstallContext installContext = (app.playlist.install.InstallContext) actionHint;
                List resources = (List) sink;
                Disposable phaseDisposable = (Disposable) obj;
                // Branches 9 and 10 only log progress of the EPG phase through the install
                // context's logger.
                installContext.logger.force().debug("Phase #2: Processing {} EPG resource(s)", Integer.valueOf(resources.size()));
                break;
            case 10:
                app.playlist.install.InstallContext resourceContext = (app.playlist.install.InstallContext) actionHint;
                final epg.EpgResource res = (epg.EpgResource) sink;
                Disposable resourceDisposable = (Disposable) obj;
                resourceContext.logger.force().debug("Processing epg resource: {}", res);
                break;
            case 11:
                ContentResolver androidContentResolver = (ContentResolver) actionHint;
                Logger logForVar = (Logger) sink;
                List list = (List) obj;
                try {
                    // The flag assertion comes before any ContentResolver work.
                    checks.Assertions.assertFlag(device.BuildFlags.LOGO_HASH_UPDATE);
                    app.tvcontent.ChannelMainView.internalProviderFlag.getClass();
                    Iterator iterator = list.iterator();
                    app.tvinput.tasks.DispatchingCallback dispatchingCallback = new app.tvinput.tasks.DispatchingCallback(11);
                    // Iterators.transform is lazy, so each list item is converted by
                    // DispatchingCallback only as applyAll consumes it.
                    Iterator transformed = Iterators.transform(iterator, dispatchingCallback);
                    int result;
                    try {
                        // applyAll receives the resolver, the converted iterator and 2000;
                        // countAffectedRows turns its result into the count logged below.
                        result = app.util.ContentResolverUtils.countAffectedRows(app.util.ContentResolverUtils.applyAll(androidContentResolver, transformed, 2000));
                    } catch (RemoteException | OperationApplicationException e) {
                        // Wrapping both provider failures lets the single catch below log and
                        // report them, so accept does not propagate them.
                        throw new TvContractLogoUtils$LogoHashUpdateException(e);
                    }
                    logForVar.trace("Updated {} hashes", Integer.valueOf(result));
                } catch (TvContractLogoUtils$LogoHashUpdateException e4) {
                    logForVar.error("Failed to update hashes for channel's logo\n", e4);
                    // Besides logging, the failure goes to the analytics hub; the branch then ends
                    // normally.
                    analytics.Analytics.hub().notifyError(e4);
                }
                break;
            case 12:
                Logger logger12 = (Logger) actionHint;
                app.files.StreamDescriptor sniffSource = (app.files.StreamDescriptor) sink;
                final InputStream sniffStrm = (InputStream) obj;
                logger12.debug("Closing sniffing input stream for: {}", sniffSource.getName());
                IOUtils.close(sniffStrm);
                break;
            case 13:
                final galsatia.ResourceSelector aSelector = (galsatia.ResourceSelector) actionHint;
                final Action gAction = (GuidedAction) sink;
                final String url = (String) obj;
                Logger logAction13 = galsatia.ResourceSelector.LOG;
                aSelector.getClass();
                // The URL becomes the action's second label, and the fragment is told the action
                // at urlActionId changed so its row is redrawn.
                gAction.setLabel2(url);
                long urlActionId = aSelector.urlActionId;
                GuidedStepSupportFragment fragment = aSelector.fragment;
                fragment.notifyActionChanged(fragment.findActionPositionById(urlActionId));
                break;
            case 14:
                final galsatia.ResourceSelector rSelector = (galsatia.ResourceSelector) actionHint;
                final Uri pickedUri = (Uri) sink;
                final Throwable convertError = (Throwable) obj;
                Logger logErr14 = galsatia.ResourceSelector.LOG;
                rSelector.getClass();
                galsatia.ResourceSelector.LOG.warn("Failed to convert {} to persistent one.", pickedUri);
                // The conversion failure is only warned about; the original Uri is still handed to
                // onUriPicked.
                rSelector.onUriPicked(pickedUri);
                break;
            case 15:
                final by.rennelor.mem.MemoryTrimWatcher trimWatcher = (by.rennelor.mem.MemoryTrimWatcher) actionHint;
                final AtomicReference atomicRef = (AtomicReference) sink;
                final app.memory.MemoryTrimEventBase memTrimBase = (app.memory.MemoryTrimEventBase) obj;
                Logger logErr15 = by.rennelor.mem.MemoryTrimWatcher.LOG;
                trimWatcher.getClass();
                // The config is read from the AtomicReference on every event, so a newly stored
                // config applies from the next trim.
                MemoryTrimWatcherConfig memTrimCfg = (MemoryTrimWatcherConfig) atomicRef.get();
                // With no config stored yet the event is dropped with a warning.
                if (memTrimCfg == null) {
                    by.rennelor.mem.MemoryTrimWatcher.LOG.warn("Unknown config. Ignore memory trim event.");
                } else {
                    try {
                        String levelString = memTrimBase.getLevel().toString();
                        // Only levels whose toString appears in the config's analytics collection
                        // are dispatched; any other level is ignored without logging.
                        if (memTrimCfg.getAnalytics().contains(levelString)) {
                            analytics.AnalyticsHub analyticsSink = trimWatcher.analyticsSink;
                            app.memory.TrimLevel level = memTrimBase.getLevel();
                            app.memory.MemoryStats memoryStats = memTrimBase.getMemoryStats();
                            analyticsSink.dispatch(new app.events.MemoryTrim(level, memoryStats));
                        }
                    } catch (OutOfMemoryError e4) {
                        // Nothing can be reported while memory is exhausted.
                    }
                }
                break;
            case 16:
                Function functionObj = (Function) actionHint;
                RxSharedPreferences prefsProvider = (RxSharedPreferences) sink;
                Logger logger16 = app.rx.RxPrefsLog.LOG;
                // The preference key is the function applied to the item, so each item sets its
                // own boolean flag to true.
                prefsProvider.getBoolean((String) functionObj.apply(obj)).set(Boolean.TRUE);
                break;
            case 17:
                final Completable publisher = (Completable) actionHint;
                final BiConsumer errorConsumer = (BiConsumer) sink;
                final Throwable throwable = (Throwable) obj;
                app.auth.ActionRunnable runnable = new app.auth.ActionRunnable(11, errorConsumer, throwable);
                final MultiActionConsumer ctr = new MultiActionConsumer(18, errorConsumer, throwable);
                publisher.getClass();
                // ActionRunnable 11 runs on completion, and an error goes to a kind-18
                // MultiActionConsumer, which reaches the default branch with the same BiConsumer
                // and throwable.
                publisher.subscribe(runnable, ctr);
                break;
            default:
                BiConsumer callback = (BiConsumer) actionHint;
                Throwable failure = (Throwable) sink;
                Throwable received = (Throwable) obj;
                // The callback receives the throwable captured as extra plus a flag; a null
                // callback makes this branch do nothing.
                if (callback != null) {
                    // The flag is true only for CancellationException or NoSuchElementException;
                    // an IOException, for example, gives false.
                    callback.accept(failure, !(failure instanceof CancellationException) && !(failure instanceof NoSuchElementException) ? false : doneFlag);
                }
                break;
        }
    }
}
