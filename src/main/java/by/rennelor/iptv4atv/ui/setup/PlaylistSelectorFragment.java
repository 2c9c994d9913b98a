/*
 * Runs playlist generation for a source URI in subclasses that implement onPlaylistReady.
 * generatePlaylist first resolves a permission result: non-file URIs pass straight through as
 * true, while file URIs request storage permission, turn an empty result into false, and handle it
 * on the main thread. That result feeds the generation step, whose outcome goes to a callback on
 * the main thread, with errors logged and passed to a playlist error handler. The chain stops
 * receiving results when the fragment is destroyed.
 */
package by.rennelor.iptv4atv.ui.setup;

import android.content.Context;
import android.net.Uri;

import by.rennelor.iptv4atv.ui.BaseFragment;
import by.rennelor.uri.UriUtils;

import app.sharedconfig.CallbackRunnable;

import app.functions2.SwitchFunction;


import com.trello.rxlifecycle4.android.FragmentEvent;

import app.rx.LoggingErrorConsumerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.playlist.PlaylistOverviewBase;

import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import com.trello.rxlifecycle4.RxLifecycle;

import app.install.PermissionChecker;
import app.install.PlaylistErrorHandler;

import app.tvinput.SwitchingCallback;

public abstract class PlaylistSelectorFragment extends BaseFragment {

    public abstract void onPlaylistReady(Uri playlistUri, PlaylistOverviewBase overview);

    public final void generatePlaylist(final Uri src) {
        final Context context = requireContext();

        final boolean isFileUri = UriUtils.isFileUri(src);

        Single<Boolean> permissionCheck;
        // Only file URIs need storage permission; other schemes skip the request.
        if (!isFileUri) {
            permissionCheck = Single.just(Boolean.TRUE);
        } else {
            LOG.debug("File uri. Will check permissions.");
            // not granted permission ends up as false
            permissionCheck = PermissionChecker.requestStoragePermission(
                            this,
                            new CallbackRunnable(this, 16))
                    .defaultIfEmpty(Boolean.FALSE)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSuccess(new app.dispatch3.SwitchingCallback(this, 2));
        }

        // The generation step receives the permission result together with this fragment and src,
        // so a denial still flows into it.
        permissionCheck
                .flatMap(new SwitchFunction(18, this, src))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxLifecycle.bindUntilEvent(lifecycleSubject, FragmentEvent.DESTROY))
                .subscribe(
                        new SwitchingCallback(
                                4,
                                this,
                                src,
                                context
                        ),
                        LoggingErrorConsumerFactory.create(
                                LOG,
                                "Playlist generation",
                                new PlaylistErrorHandler(
                                        context,
                                        src,
                                        1
                                )
                        )
                );
    }

    /**
     * Shared by subclasses and the pipeline above.
     */
    public static final Logger LOG = LoggerFactory.getLogger("PlaylistSelectorFragment");
}
