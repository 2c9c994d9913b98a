package files;

import app.files.FileStream;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Lists the files under a directory as stream descriptors, named by their path relative to it. The
 * walk happens when the result is subscribed; each file is opened only when its stream is.
 */
public final class FileWalker {

    private FileWalker() {
    }

    /**
     * @param root        the directory to walk (a file gives just itself)
     * @param recursive   whether the files of subdirectories are listed too
     * @param fileFilter  the files to list, or null for all
     * @param dirFilter   the subdirectories to enter, or null for all
     */
    public static Observable walk(File root, boolean recursive, FileFilter fileFilter, FileFilter dirFilter) {
        return Observable.defer(() -> Observable.fromIterable(list(root, recursive, fileFilter, dirFilter)))
                .map(file -> new FileStream(
                        relativeName(root, file),
                        Single.fromCallable(() -> FileUtils.openInputStream(file)),
                        file.length(),
                        file.lastModified()));
    }

    private static List<File> list(File root, boolean recursive, FileFilter fileFilter, FileFilter dirFilter) {
        List<File> files = new ArrayList<>();
        if (root.isFile()) {
            files.add(root);
            return files;
        }
        ArrayDeque<File> dirs = new ArrayDeque<>();
        dirs.add(root);
        while (!dirs.isEmpty()) {
            File[] children = dirs.poll().listFiles();
            if (children == null) {
                continue;
            }
            for (File child : children) {
                if (child.isDirectory()) {
                    if (recursive && (dirFilter == null || dirFilter.accept(child))) {
                        dirs.add(child);
                    }
                } else if (fileFilter == null || fileFilter.accept(child)) {
                    files.add(child);
                }
            }
        }
        return files;
    }

    private static String relativeName(File root, File file) {
        if (root.isFile()) {
            return file.getName();
        }
        return root.toURI().relativize(file.toURI()).getPath();
    }
}
