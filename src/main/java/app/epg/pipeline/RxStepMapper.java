package app.epg.pipeline;

import android.net.Uri;
import android.util.Pair;

import account.UserAccount;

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
import by.rennelor.playlist.m3u.M3uTrack;

import app.epg2.Catalogue;

import app.channel.ChannelMatch;
import app.channel.InstalledChannel;

import com.android.billingclient.api.SkuDetails;

import config.RemoteConfigs;

import device.BuildFlags;

import app.dispatch.PreviewChannels;

import entries.M3uEntry;

import epgsource.InputStreamSource;

import app.files.StreamDescriptor;

import app.analytics3.SwitchFunction;

import app.playlist.install.ChannelStats;
import app.playlist.install.ProcessingFunction;

import io.reactivex.exceptions.CompositeException;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import logos.LogoRequest;

import app.memory.MemoryTrimEventBase;

import mh.c0_2;

import previews.PreviewsFunctions;

import app.progress.ProgressCounters;

import sb.b0_2;
import sb.z_2;

import tasks.TaskSupplier;

import tvcontent.PreviewChannel;
import app.tvcontent.RecordingExpirationView;

import validation.ChannelValidator;

import wh.o0_2;

import app.xmltv.XmlTvChannel;
import app.xmltv.XmlTvEntry;

import zh.q1_2;
import zh.x_2;

/**
 * Set of Rx functions; {@link #kind} selects which one {@link #apply(Object)} runs.
 */
public final class RxStepMapper implements qh.j_2 {
    /**
     * Any value outside 0..28 falls to the default branch, which unwraps errors for mh.a_2 the way
     * case 27 does for mh.h_2.
     */
    public final int kind;

    public RxStepMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object arg) {
        switch (this.kind) {
            case 0:
                return ((mh.u_2) arg).O(3).j(new RxStepMapper(1));
            case 1: {
                final StreamDescriptor stream = (StreamDescriptor) arg;
                return new bi.q_2<>(stream.getStream(), new RxStepMapper(3));
            }
            case 2: {
                ChannelMatch match = (ChannelMatch) arg;
                InstalledChannel channel = match.getInstalledChannel();
                // The entry of the match must be an XmlTvChannel here, or the cast throws.
                Uri icon = ((XmlTvChannel) match.getEntry()).icon();
                Integer existedHash = channel.getLogoHash();
                LogoRequest request;
                // The stored hash is passed together with true; without one, false is passed with
                // 0.
                if (existedHash != null) {
                    request = new LogoRequest<>(channel.getChannelId(), icon, true, existedHash.intValue());
                } else {
                    request = new LogoRequest<>(channel.getChannelId(), icon, false, 0);
                }
                return request;
            }
            case 3:
                return XmlTvParser.parse(new al.a_2((InputStream) arg));
            case 4:
                return ((XmlTvEntry) arg).channel();
            case 5: {
                InputStreamSource inputStreamSource = (InputStreamSource) arg;
                // An unavailable source is not parsed and yields wh.q_2.b.
                return inputStreamSource.available
                        ? XmlTvParser.parse(inputStreamSource)
                        : wh.q_2.b;
            }
            case 6: {
                z_2<RecordingExpirationView> input = (z_2<RecordingExpirationView>) arg;

                // The builder is sized for half of the input, and only expired recordings are
                // added to it.
                z_2.a_2 recordingIds = z_2.x(input.size() / 2);
                // The time is read once so every recording is compared with the same instant; a
                // recording expiring exactly now is kept.
                long now = System.currentTimeMillis();

                for (RecordingExpirationView rec : input) {
                    if (rec.getExpireTimeUtcMillis() < now) {
                        // Recording has expired.
                        recordingIds.c(ChannelValidator.validate(rec.getId()));
                    }
                }
                return recordingIds.g();
            }
            case 7:
                return (z_2) arg;

            case 8:
                return new androidx.work.c_2.a_2.c_3();

            case 9:
                return PlaylistUpdateWorker.resultForError((Throwable) arg);

            case 10:
                return new bi.c_2(new TaskSupplier(6), 2).k(rb.a_2.a);
            case 11:
                return ((TimeShiftConfig) arg).getStorage();
            case 12:
                return Uri.fromFile((File) arg);
            case 13: {
                ChannelStats stats = (ChannelStats) arg;

                mh.a_2 stickyPreviewsInstaller;
                // Only when the build supports sticky previews is the remote previews config
                // observed: case 21 takes its recent part, PreviewsFunctions(15) filters it, and
                // case 22 builds the installer.
                if (!BuildFlags.stickyPreviewsSupported) {
                    // We don't support StickyPreviews on this device.
                    stickyPreviewsInstaller = vh.i_2.a;
                } else {
                    q1_2 firstConfig = RemoteConfigs.INSTANCE.previews.observe().J(1L);
                    x_2 firstElement = new x_2<>(firstConfig);
                    xh.v_2 recentConfig = new xh.v_2<>(firstElement, new RxStepMapper(21));
                    xh.i_2 filteredConfig = new xh.i_2<>(recentConfig, new PreviewsFunctions(15));
                    stickyPreviewsInstaller = new xh.k_2<>(filteredConfig, new RxStepMapper(22));
                }

                return new bi.d<>(
                        c0_2.j(stats),
                        stickyPreviewsInstaller
                );
            }
            case 14:
                return ((ProgressCounters) arg).snapshot();
            case 15:
                return ((ug.b_2) arg).b;
            case 16: {
                Pair pair = (Pair) arg;
                // The second list wins over the first. For example, ([a], []) gives 2, ([], [b])
                // and ([a], [b]) give 3, and both empty give 0.
                return !((List) pair.second).isEmpty() ? Integer.valueOf(3)
                        : !((List) pair.first).isEmpty() ? Integer.valueOf(2) : Integer.valueOf(0);
            }
            case 17: {
                FcmManager.TokenStatus status = (FcmManager.TokenStatus) arg;
                // Registration is checked only for a known instance, so an unknown one always
                // reports AppInstanceIsUnknownException.
                return status.isKnown() && status.isRegistered() ? vh.i_2.a
                        : status.isKnown() ? mh.a_2.k(new AppInstanceWasNotRegisteredException())
                        : mh.a_2.k(new AppInstanceIsUnknownException());
            }
            case 18: {
                gl.d data = (gl.d) arg;
                // Each SkuDetails is keyed by its a() value.
                b0_2.a_2 skuDetailsBuilder = b0_2.a(((List) data.c()).size());
                for (SkuDetails details : (List<SkuDetails>) data.c()) {
                    skuDetailsBuilder.b(details.a(), details);
                }

                return new UserAccountFragment.BillingState(
                        (UserAccount) data.b(),
                        skuDetailsBuilder.a(),
                        (List) data.e()
                );
            }
            case 19:
                return (SetupConfig) ((rb.i_2) arg).b();
            case 20: {
                Catalogue c = (Catalogue) arg;
                Catalogue.Entry e = c.findByPath(null);
                // A catalogue with no entry for a null path becomes an error rather than an empty
                // result.
                return e != null
                        ? c0_2.j(e)
                        : c0_2.i(new Throwable("Catalogue is not available"));
            }
            case 21:
                return ((PreviewsConfig) arg).getRecent();
            case 22: {
                PreviewsConfig.Recent recent = (PreviewsConfig.Recent) arg;
                PreviewsConfig.Sticky sticky = recent.getSticky();
                gb.a_2.r(sticky.getTvApp().isEnabled());
                bi.n_2 channels = PreviewChannels.observeChannels(PreviewChannel.Type.RECENT);
                bi.s_2 processed = new bi.s_2<>(channels, new ProcessingFunction(26));
                bi.o switched = new bi.o<>(processed, new SwitchFunction(sticky, 21));
                return new vh.o(switched, new PreviewsFunctions(16));
            }

            case 23: {
                rb.i_2 memConfig = (rb.i_2) arg;
                MemoryTrimWatcherConfig config = (MemoryTrimWatcherConfig) memConfig.d();
                return rb.i_2.a(config != null ? config.getComponentCallbacks() : null);
            }
            case 24: {
                MemoryTrimEventBase e = (MemoryTrimEventBase) arg;
                return e.getLevel();
            }
            case 25: {
                M3uElement.Builder builder = (M3uTrack.Builder) arg;

                // The result of build() is discarded, and the entry is made from the builder's
                // fields after build() has run.
                builder.build();
                return new M3uEntry(builder.attributes, builder.attributeMap);
            }
            case 26: {
                mh.h_2 errorSource = (mh.h_2) arg;

                // Errors of the source are remapped by case 27.
                return new o0_2<>(errorSource, new RxStepMapper(27));
            }
            case 27: {
                Throwable exception = (Throwable) arg;
                // A CompositeException with exactly one inner error is replaced by that error, so
                // a composite of [timeout] surfaces as the timeout itself. Zero or several inner
                // errors keep the composite.
                if (!(exception instanceof CompositeException)) {
                    return mh.h_2.k(exception);
                }
                List<Throwable> errors = ((CompositeException) exception).getExceptions();
                return errors.size() != 1 ? mh.h_2.k(exception) : mh.h_2.k(errors.get(0));
            }
            case 28: {
                mh.a_2 publishSource = (mh.a_2) arg;
                // Errors of the source are remapped by the default branch.
                return new vh.q_2(publishSource, new RxStepMapper(29));
            }
            default: {
                Throwable exception2 = (Throwable) arg;
                if (!(exception2 instanceof CompositeException)) {
                    return mh.a_2.k(exception2);
                }
                List<Throwable> errors = ((CompositeException) exception2).getExceptions();
                return errors.size() != 1 ? mh.a_2.k(exception2) : mh.a_2.k(errors.get(0));
            }
        }
    }
}
