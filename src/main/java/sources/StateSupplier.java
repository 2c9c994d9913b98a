package sources;

import org.apache.commons.compress.archivers.zip.ZipFile;

import io.reactivex.rxjava3.functions.Supplier;

import epgsource.InputStreamSource;

import java.io.InputStream;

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
        // Kind 9: the guide stream of SwitchFunction kind 14, as the XMLTV parse takes it.
        // Kind 6: the resource itself (ProcessingFunction 3's cursor of a using-stream).
        if (kind == 6) {
            return source;
        }
        if (kind == 9) {
            return new InputStreamSource((InputStream) source);
        }
        return ((ZipFile) source).getEntries();
    }
}
