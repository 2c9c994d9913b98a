package filters;

import io.reactivex.rxjava3.functions.Predicate;

import java.io.File;

/**
 * Kind 17 keeps the log files worth packing for a bug report: those that exist and are not
 * empty.
 */
public final class ResultFilter implements Predicate<Object> {

    public final int kind;

    public ResultFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(Object o) {
        File file = (File) o;
        return file.isFile() && file.length() > 0L;
    }
}
