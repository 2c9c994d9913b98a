/*
 * RxJava Consumer that turns an installation Throwable into an error toast for the given playlist
 * URI, with the title picked by kind.
 */
package app.install;

import android.content.Context;
import android.net.Uri;

import app.error.ErrorMessage;
import app.errors.InstallErrorMapper;
import app.toast.ToastUtils;

import by.rennelor.soltedor.R;

import analytics.Analytics;

import io.reactivex.rxjava3.functions.Consumer;

public final class PlaylistErrorHandler implements Consumer {
    public final int kind;
    public final Context context;
    public final Uri uri;

    public PlaylistErrorHandler(Context context, Uri uri, int kind) {
        this.kind = kind;
        this.context = context;
        this.uri = uri;
    }

    @Override
    public void accept(Object object) {
        // Kind 0 also logs the failure and reports it to the analytics hub; other kinds only show
        // the toast.
        switch (this.kind) {
            case 0: {
                Throwable result = (Throwable) object;
                InstallationProgressFlow.logger.error("Failed to install\n", result);
                Analytics.hub().notifyError(result);
                ErrorMessage.Builder message = InstallErrorMapper.mapInstallError(context, uri, result);
                // The title is set after mapping, so it takes precedence over any title the mapper
                // put on the builder.
                message.titleResId = R.string.err_failed_install_playlist_title;
                ToastUtils.showError(
                    context,
                    message.build(context)
                );
                break;
            }
            default: {
                final Throwable result1 = (Throwable) object;
                ErrorMessage.Builder message = InstallErrorMapper.mapInstallError(context, uri, result1);
                // Same mapping path as kind 0, but with the cannot-parse title and no logging or
                // reporting.
                message.titleResId = R.string.err_cant_parse_playlist_title;
                ToastUtils.showError(
                    context,
                    message.build(context)
                );
                break;
            }
        }
    }
}
