/*
 * Gathers many small, unrelated Rx steps into one class: XMLTV parsing, logo requests, expired
 * recordings, worker results, billing and setup state, sticky previews and error unwrapping.
 * Several kinds chain to others by creating new instances. Kind 0 feeds each stream to kind 1,
 * which parses through kind 3; kind 13 builds its previews installer from kinds 21 and 22; kind 26
 * unwraps errors through kind 27, and kind 28 through the default branch. An instance holds only
 * its kind.
 */
package app.epg.pipeline;

import android.net.Uri;
import android.util.Pair;

import app.account.model.AbstractUserAccountView;

import by.rennelor.epg.xmltv.XmlTvParser;
import by.rennelor.fcm.FcmManager;
import by.rennelor.iptv4atv.tvinput.service.configs.PreviewsConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.TimeShiftConfig;
import by.rennelor.iptv4atv.tvinput.work.PlaylistUpdateWorker;
import by.rennelor.iptv4atv.ui.billing.AppInstanceIsUnknownException;
import by.rennelor.iptv4atv.ui.billing.AppInstanceWasNotRegisteredException;
import by.rennelor.iptv4atv.ui.main.UserAccountFragment;
import by.rennelor.iptv4atv.ui.setup.configs.SetupConfig;
import by.rennelor.mem.MemoryTrimWatcherConfig;
import by.rennelor.playlist.m3u.M3uElement;
import by.rennelor.playlist.m3u.M3uHeader;

import app.epg2.Catalogue;

import app.channel.ChannelMatch;
import app.channel.InstalledChannel;

import com.android.billingclient.api.SkuDetails;

import analytics.Analytics;

import device.BuildFlags;

import app.dispatch.PreviewChannels;

import entries.M3uEntry;

import epgsource.InputStreamSource;

import app.files.StreamDescriptor;

import app.analytics3.SwitchFunction;

import app.playlist.install.ChannelStats;
import app.playlist.install.ProcessingFunction;

import io.reactivex.rxjava3.exceptions.CompositeException;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import logos.LogoRequest;

import app.memory.MemoryTrimEventBase;

import androidx.work.ListenableWorker;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableConverter;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableConverter;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;

import previews.PreviewsFunctions;

import app.progress.ProgressCounters;


import app.playback2.InitTask;

import app.tvcontent.ChannelPreviewsView;
import app.tvcontent.RecordingExpirationView;

import content.RecordingUris;


import app.xmltv.XmlTvChannel;
import app.xmltv.XmlTvEntry;

import org.apache.commons.io.input.AutoCloseInputStream;

import com.tbruyelle.rxpermissions3.Permission;

/**
 * Set of Rx functions; {@link #kind} selects which one {@link #apply(Object)} runs.
 */
public final class RxStepMapper implements Function, ObservableConverter, FlowableConverter {
    /**
     * Any value outside 0..28 falls to the default branch, which unwraps errors for Completable the way
     * case 27 does for Flowable.
     */
    public final int kind;

    public RxStepMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object arg) {
        // Each case casts its argument to the type it expects, so running a kind on the wrong
        // value throws ClassCastException.
        switch (this.kind) {
            case 0:
                // BUFFER drops no streams under backpressure, and concatMap handles one stream at
                // a time, in order, each through kind 1.
                return ((Observable) arg).toFlowable(BackpressureStrategy.BUFFER).concatMap(new RxStepMapper(1));
            case 1: {
                final StreamDescriptor stream = (StreamDescriptor) arg;
                // The value from getStream() is handed to kind 3, which parses it into a Flowable
                // of XMLTV entries.
                return stream.getStream().flatMapPublisher(new RxStepMapper(3));
            }
            case 2: {
                ChannelMatch match = (ChannelMatch) arg;
                InstalledChannel channel = match.getInstalledChannel();
                // Here the match's entry must be an XmlTvChannel, unlike the ChannelPrograms entry
                // used when building schedules.
                Uri icon = ((XmlTvChannel) match.getEntry()).icon();
                Integer existedHash = channel.getLogoHash();
                LogoRequest request;
                // A known logo hash is passed along with the flag set to true; without one, the
                // flag is false and the hash is 0.
                if (existedHash != null) {
                    request = new LogoRequest<>(channel.getChannelId(), icon, true, existedHash.intValue());
                } else {
                    request = new LogoRequest<>(channel.getChannelId(), icon, false, 0);
                }
                return request;
            }
            case 3:
                // AutoCloseInputStream closes the underlying stream once its end has been read.
                return XmlTvParser.parse(new AutoCloseInputStream((InputStream) arg));
            case 4:
                return ((XmlTvEntry) arg).channel();
            case 5: {
                InputStreamSource inputStreamSource = (InputStreamSource) arg;
                // An unavailable source is not parsed and yields Flowable.empty().
                return inputStreamSource.available
                        ? XmlTvParser.parse(inputStreamSource)
                        : Flowable.empty();
            }
            case 6: {
                ImmutableList<RecordingExpirationView> input = (ImmutableList<RecordingExpirationView>) arg;

                // Half the input size is only a capacity hint, and the builder grows if more
                // recordings have expired.
                ImmutableList.Builder recordingIds = ImmutableList.builderWithExpectedSize(input.size() / 2);
                long now = System.currentTimeMillis();

                for (RecordingExpirationView rec : input) {
                    // Only recordings that expire strictly before now are collected, so one
                    // expiring at exactly this millisecond is kept.
                    if (rec.getExpireTimeUtcMillis() < now) {
                        // Recording has expired.
                        recordingIds.add(RecordingUris.toUri(rec.getId()));
                    }
                }
                return recordingIds.build();
            }
            case 7:
                return (ImmutableList) arg;

            case 8:
                return ListenableWorker.Result.success();

            case 9:
                return PlaylistUpdateWorker.resultForError((Throwable) arg);

            case 10:
                // Any failure of the init task becomes Optional.absent(), so this Single never
                // ends in an error.
                return Single.fromCallable(new InitTask(6)).onErrorReturnItem(Optional.absent());
            case 11:
                return ((TimeShiftConfig) arg).getCatchup();
            case 12:
                return Uri.fromFile((File) arg);
            case 13: {
                ChannelStats stats = (ChannelStats) arg;

                Completable stickyPreviewsInstaller;
                // On devices without sticky previews, the installer completes at once and the
                // stats pass straight through.
                if (!BuildFlags.stickyPreviewsSupported) {
                    // We don't support StickyPreviews on this device.
                    stickyPreviewsInstaller = Completable.complete();
                } else {
                    // Only the first config emitted is used. If the filter rejects it, or no
                    // config is emitted, the Maybe is empty and flatMapCompletable simply
                    // completes.
                    Observable firstConfig = Analytics.instance.configs.getPreviewsConfig().take(1L);
                    Maybe firstElement = firstConfig.firstElement();
                    Maybe recentConfig = firstElement.map(new RxStepMapper(21));
                    Maybe filteredConfig = recentConfig.filter(new PreviewsFunctions(15));
                    stickyPreviewsInstaller = filteredConfig.flatMapCompletable(new RxStepMapper(22));
                }

                // The stats are emitted only after the installer completes; if the installer
                // fails, this Single fails with the same error.
                return Single.just(stats).delaySubscription(
                        stickyPreviewsInstaller
                );
            }
            case 14:
                return ((ProgressCounters) arg).snapshot();
            case 15:
                return ((Permission) arg).granted;
            case 16: {
                Pair pair = (Pair) arg;
                // A non-empty second list wins with 3, else a non-empty first list gives 2, else
                // 0; for example, first [a] and second [] gives 2.
                return !((List) pair.second).isEmpty() ? Integer.valueOf(3)
                        : !((List) pair.first).isEmpty() ? Integer.valueOf(2) : Integer.valueOf(0);
            }
            case 17: {
                FcmManager.TokenStatus status = (FcmManager.TokenStatus) arg;
                // obtained is checked before registered, so a token that is not obtained always
                // yields AppInstanceIsUnknownException.
                return status.obtained() && status.registered() ? Completable.complete()
                        : status.obtained() ? Completable.error(new AppInstanceWasNotRegisteredException())
                        : Completable.error(new AppInstanceIsUnknownException());
            }
            case 18: {
                kotlin.Triple data = (kotlin.Triple) arg;
                // Each SkuDetails is keyed by its getSku() value.
                ImmutableMap.Builder skuDetailsBuilder = ImmutableMap.builderWithExpectedSize(((List) data.getSecond()).size());
                for (SkuDetails details : (List<SkuDetails>) data.getSecond()) {
                    // Guava's ImmutableMap.Builder.build() throws IllegalArgumentException if two
                    // SkuDetails share the same sku.
                    skuDetailsBuilder.put(details.getSku(), details);
                }

                return new UserAccountFragment.BillingState(
                        (AbstractUserAccountView) data.getFirst(),
                        skuDetailsBuilder.build(),
                        (List) data.getThird()
                );
            }
            case 19:
                // The Optional must be present, because Guava's get() throws IllegalStateException
                // when it is absent.
                return (SetupConfig) ((Optional) arg).get();
            case 20: {
                Catalogue c = (Catalogue) arg;
                // A null entry becomes an error Single carrying the message below, instead of a
                // null value.
                Catalogue.Entry e = c.findByPath(null);
                return e != null
                        ? Single.just(e)
                        : Single.error(new Throwable("Catalogue is not available"));
            }
            case 21:
                return ((PreviewsConfig) arg).getRecent();
            case 22: {
                PreviewsConfig.Recent recent = (PreviewsConfig.Recent) arg;
                PreviewsConfig.Sticky sticky = recent.getSticky();
                // This throws inside the flatMapCompletable mapper of kind 13, before
                // onErrorComplete is attached, so the failure reaches the stats Single rather than
                // being completed away.
                Preconditions.checkArgument(sticky.getTvApp().isEnabled());
                Single channels = PreviewChannels.observeChannels(ChannelPreviewsView.PreviewCategory.RECENT);
                Single processed = channels.map(new ProcessingFunction(26));
                Completable switched = processed.flatMapCompletable(new SwitchFunction(sticky, 21));
                // Errors from the switch that PreviewsFunctions(16) accepts complete silently, and
                // all others pass downstream.
                return switched.onErrorComplete(new PreviewsFunctions(16));
            }

            case 23: {
                Optional memConfig = (Optional) arg;
                MemoryTrimWatcherConfig config = (MemoryTrimWatcherConfig) memConfig.orNull();
                // Both an absent config and a config with a null processing value give
                // Optional.absent().
                return Optional.fromNullable(config != null ? config.getProcessing() : null);
            }
            case 24: {
                MemoryTrimEventBase e = (MemoryTrimEventBase) arg;
                return e.getLevel();
            }
            case 25: {
                M3uElement.Builder builder = (M3uHeader.HeaderBuilder) arg;

                // The built element is discarded; only the builder's attributes and attributeMap,
                // read after build(), go into the entry.
                builder.build();
                return new M3uEntry(builder.attributes, builder.attributeMap);
            }
            case 26: {
                Flowable errorSource = (Flowable) arg;

                // Errors from the source are rewritten by kind 27 and still reach subscribers as
                // errors.
                return errorSource.onErrorResumeNext(new RxStepMapper(27));
            }
            case 27: {
                Throwable exception = (Throwable) arg;
                // Errors that are not composite pass through unchanged.
                if (!(exception instanceof CompositeException)) {
                    return Flowable.error(exception);
                }
                List<Throwable> errors = ((CompositeException) exception).getExceptions();
                // A composite with exactly one inner error is replaced by that inner error; one
                // with zero or several inner errors is kept whole.
                return errors.size() != 1 ? Flowable.error(exception) : Flowable.error(errors.get(0));
            }
            case 28: {
                Completable publishSource = (Completable) arg;
                // Kind 29 falls to the default branch, which unwraps errors for Completable.
                return publishSource.onErrorResumeNext(new RxStepMapper(29));
            }
            default: {
                // The same unwrapping as kind 27, but it returns Completable errors.
                Throwable exception2 = (Throwable) arg;
                if (!(exception2 instanceof CompositeException)) {
                    return Completable.error(exception2);
                }
                List<Throwable> errors = ((CompositeException) exception2).getExceptions();
                return errors.size() != 1 ? Completable.error(exception2) : Completable.error(errors.get(0));
            }
        }
    }

    /** Kind 0 as a converter ({@code observable.to(...)}): the observable goes to {@link #apply(Object)}. */
    @Override
    public final Object apply(Observable upstream) {
        return apply((Object) upstream);
    }

    /** Kind 26 as a converter ({@code flowable.to(...)}): the flowable goes to {@link #apply(Object)}. */
    @Override
    public final Object apply(Flowable upstream) {
        return apply((Object) upstream);
    }
}
