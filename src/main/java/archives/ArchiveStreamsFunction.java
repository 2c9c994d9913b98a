package archives;

import app.archive.ArchiveFunction;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;

/**
 * Kind 0 turns each archive or compressed file of the upstream into its entries, in file order,
 * through ArchiveFunction kind 0 with the password. There is no other kind.
 */
public final class ArchiveStreamsFunction implements ObservableTransformer {
    public final int kind;
    public final String password;

    public ArchiveStreamsFunction(String password, int kind) {
        this.kind = kind;
        this.password = password;
    }

    @Override
    public ObservableSource apply(Observable upstream) {
        return upstream.concatMap(new ArchiveFunction(password, kind));
    }
}
