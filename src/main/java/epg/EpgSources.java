package epg;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.reactivex.rxjava3.core.Observable;

/**
 * The TV provider tables the programme guide is read from. Each source tells when its table
 * changes, so publishers built on the guide can refresh.
 */
public final class EpgSources {

    public final TableSource channels;
    public final TableSource programs;

    public EpgSources(ContentResolver resolver) {
        this.channels = new TableSource(resolver, TvContract.Channels.CONTENT_URI);
        this.programs = new TableSource(resolver, TvContract.Programs.CONTENT_URI);
    }

    /** One table of the TV provider. */
    public static final class TableSource {

        public final ContentResolver resolver;
        public final Uri uri;

        public TableSource(ContentResolver resolver, Uri uri) {
            this.resolver = resolver;
            this.uri = uri;
        }

        /**
         * Emits the table's URI once on subscribe and again on every change of the table or its
         * rows; the observer is unregistered on dispose.
         */
        public Observable<Uri> changes() {
            return Observable.<Uri>create(emitter -> {
                ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange) {
                        emitter.onNext(uri);
                    }
                };
                resolver.registerContentObserver(uri, true, observer);
                emitter.setCancellable(() -> resolver.unregisterContentObserver(observer));
            }).startWithItem(uri);
        }
    }
}
