package sources;

import org.apache.commons.compress.archivers.zip.ZipFile;

import io.reactivex.rxjava3.functions.Supplier;

/**
 * Kind 1: the starting state of a zip entry generator, the entries of the zip file in archive
 * order.
 */
public final class StateSupplier implements Supplier {

    public final Object source;
    public final int kind;

    public StateSupplier(Object source, int kind) {
        this.source = source;
        this.kind = kind;
    }

    @Override
    public Object get() {
        return ((ZipFile) source).getEntries();
    }
}
