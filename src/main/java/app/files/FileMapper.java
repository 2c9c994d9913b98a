package app.files;

import by.rennelor.archive.AutodetectException;

import java.io.File;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;

// Kind 0 resolves a child of the directory, any other kind falls back to text when archive detection fails
public final class FileMapper implements Function {
    public final int kind;
    public final File baseDir;

    public FileMapper(final File baseDir, int kind) {
        this.kind = kind;
        this.baseDir = baseDir;
    }

    @Override
    public Object apply(Object input) {
        int kind = this.kind;
        File baseDir = this.baseDir;
        switch (kind) {
            case 0:
                String name = (String)input;
                // The string is resolved relative to baseDir.
                return new File(baseDir, name);
            // Only AutodetectException falls back to opening baseDir as text. Any other error is
            // passed on as a failure through Observable.error.
            default:
                Throwable ex = (Throwable)input;
                Observable result;
                if (ex instanceof AutodetectException) {
                    FilesOpener.LOG.debug("Autodetect: failed to identify file as archive. Use it as text file");
                    result = FilesOpener.openText(baseDir);
                } else {
                    result = Observable.error(ex);
                }
                return result;
        }
    }
}
