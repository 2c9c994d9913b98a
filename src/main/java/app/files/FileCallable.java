package app.files;

import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import io.reactivex.rxjava3.core.Observable;

import tasks.StreamTask;


// Kind 0 lists a directory, kind 1 opens a file, any other kind opens a stream for a uri
public final class FileCallable implements Callable, io.reactivex.rxjava3.functions.Supplier {
    public final int kind;
    public final Object input;

    public FileCallable(final Object input, int kind) {
        this.kind = kind;
        this.input = input;
    }

    /**
     * The same task as call(), for callers that take a supplier (Single.using in SwitchFunction
     * kind 10).
     */
    @Override
    public Object get() throws IOException {
        return call();
    }

    @Override
    public Object call() throws IOException {
        int kind = this.kind;
        Object input = this.input;
        switch (kind) {
            // File.list() returns null when input is not a directory or cannot be read. In that
            // case Observable.empty() is returned instead of null.
            case 0:input=(((File)input).list());
                return ( (input==null) ? Observable.empty() : Observable.fromArray((String[])input));
            case 1:
                // Each call opens a new stream that the caller must close.
                return new BufferedInputStream(org.apache.commons.io.FileUtils.openInputStream(((File)input)));
            default:
                // Input must be a StreamTask whose opener is a StreamOpener and whose uri is a
                // Uri.
                StreamTask args = ((StreamTask) input);
                return ((StreamOpener)args.opener).open(((Uri) args.uri));
        }
    }
}
