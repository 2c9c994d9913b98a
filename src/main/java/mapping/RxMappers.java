package mapping;

import app.epg2.Catalogue;
import app.playback2.InitTask;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;

/**
 * Kind 10 ignores its tick and reads the state of the playlist update work (InitTask 6, an
 * Optional of WorkInfo.State). Other kinds map a Catalogue to its root entry, or fail when the
 * catalogue could not be loaded.
 */
public final class RxMappers implements Function {

    public final int kind;

    public RxMappers(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object value) {
        switch (kind) {
            case 10:
                return Observable.fromCallable(new InitTask(6));
            default: {
                Catalogue.Entry root = ((Catalogue) value).findByPath(null);
                if (root == null) {
                    return Single.error(new IllegalStateException("Catalogue is not available"));
                }
                return Single.just(root);
            }
        }
    }
}
