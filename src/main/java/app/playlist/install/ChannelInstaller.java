package app.playlist.install;

import android.content.ContentResolver;
import android.media.tv.TvContract;
import android.net.Uri;

import app.androidtv.ApplinkContextMenu;
import app.channel.InstalledChannel;
import app.logo.LogoResult;
import app.logo.UriLogoFetcher;
import app.tvcontent.ChannelDescriptor;

import com.google.common.collect.ImmutableList;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import tvinput.logo.LogoImageFactory;

/**
 * Runs one playlist installation of a director in two phases and reports its progress.
 * <p>
 * Phase #1 installs the playlist's channels (InstallFunction kind 1) and then the logos the
 * playlist names for them, which gives the PlaylistProcessingResult. Phase #2 (InstallFunction
 * kind 0) removes what is left over (logos, old programs, expired recordings, obsolete previews)
 * and installs the programs and logos of the EPG sources.
 * <p>
 * The returned stream carries the installation's events (the context's sink) through the given
 * transformer, and ends when the installation does; the work starts when it is subscribed.
 */
public final class ChannelInstaller {

    public final InstallingDirector director;
    public final InstallContext context;
    /** Opens logo uris over HTTP, for the playlist's logos and for the EPG sources' logos. */
    public final LogoImageFactory logoOpener;

    public ChannelInstaller(InstallingDirector director, InstallContext context) {
        this.director = director;
        this.context = context;
        this.logoOpener = new LogoImageFactory(context.installationConfig.getLogo(), context.sourceHolder.quaternary);
    }

    public Observable installChannels(ObservableTransformer progress) {
        Uri uri = director.playlistUri;
        Completable work = installPlaylist(uri)
                .doOnSuccess(new ErrorLogger(context, 6))
                .flatMapCompletable(result -> (Completable) new InstallFunction(
                        context,
                        director.logosSettings,
                        director.playlistInfo,
                        director.channelSources,
                        logoOpener,
                        0).apply(result))
                .doOnComplete(new InstallLogAction(context, uri, 0))
                .doOnError(new InstallProgressConsumer(context, uri, 1))
                .subscribeOn(Schedulers.io())
                // The sink ends with the installation, so the stream below ends too.
                .doFinally(context.sink::onComplete);
        return context.sink.mergeWith(work).compose(progress);
    }

    /** Phase #1: the channels of the playlist, then the logos it names for them. */
    private Single<PlaylistProcessingResult> installPlaylist(Uri uri) {
        ContentResolver resolver = context.context.getContentResolver();
        ChannelDescriptor.Builder descriptor = new ChannelDescriptor.Builder();
        descriptor.inputId = context.inputId;
        descriptor.serviceType = TvContract.Channels.SERVICE_TYPE_AUDIO_VIDEO;
        descriptor.params = director.appLinkConfig == null ? null : ((ApplinkContextMenu) director.appLinkConfig).menuEntry;
        Observable playlist = Observable.just(uri).doOnNext(new InstallProgressConsumer(context, uri, 0));
        Flowable installed = (Flowable) new InstallFunction(
                context,
                descriptor,
                director.playlistInfo,
                resolver,
                context.sourceHolder.channelsTracer,
                1).apply(playlist);
        // A playlist without channels fails with NoSuchElementException (InstallErrorMapper: no channels).
        return installed.toList().filter(channels -> !((java.util.List) channels).isEmpty())
                .switchIfEmpty(Single.error(java.util.NoSuchElementException::new))
                .doOnSuccess(channels -> new InstallLogAction(context, uri, 1).run())
                .flatMap(channels -> installLogos(ImmutableList.copyOf((java.util.List<InstalledChannel>) channels)));
    }

    /**
     * The logos the playlist names for its channels; the channels whose logo is in place (set now or
     * unchanged) are the result's channelsGotLogo.
     */
    private Single<PlaylistProcessingResult> installLogos(ImmutableList<InstalledChannel> channels) {
        if (!director.logosSettings.getInstallChannelsLogo()) {
            return Single.just(new AutoValuePlaylistProcessingResult(channels, ImmutableList.of()));
        }
        UriLogoFetcher fetcher = new UriLogoFetcher(
                context.context,
                context.installationConfig.getLogo(),
                logoOpener,
                2,
                context.sink,
                context.sourceHolder.logosTracer);
        Flowable requests = Flowable.fromIterable(channels)
                .filter(channel -> channel.getLogoUri() != null)
                .map(new ProcessingFunction(15));
        return Flowable.fromPublisher(new InstallTransformer(context, true, fetcher).apply(requests))
                .filter(result -> ((Result) result).payload() != null)
                .map(result -> ((LogoResult) ((Result) result).payload()).getLogoTask().getChannelId())
                .toList()
                .map(ids -> new AutoValuePlaylistProcessingResult(channels, ImmutableList.copyOf((java.util.List<Long>) ids)));
    }
}
