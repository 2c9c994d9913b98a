package predicates;

import android.net.Uri;

import com.pushtorefresh.storio3.Optional;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;

import java.util.NoSuchElementException;

/**
 * A function bound to one uri; {@link #kind} selects what {@link #apply(Object)} does.
 */
public final class UriPredicate implements Function<Object, Object> {

    public final Uri uri;
    public final int kind;

    public UriPredicate(Uri uri, int kind) {
        this.uri = uri;
        this.kind = kind;
    }

    @Override
    public Object apply(Object input) {
        switch (kind) {
            // The row read at the uri, or an error when there is no row there.
            case 17:
            default: {
                Optional row = (Optional) input;
                if (!row.isPresent()) {
                    return Single.error(new NoSuchElementException("No row at " + uri));
                }
                return Single.just(row.get());
            }
        }
    }
}
