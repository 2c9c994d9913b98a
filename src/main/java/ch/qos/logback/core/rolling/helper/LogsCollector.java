package ch.qos.logback.core.rolling.helper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Finds the files a rolling file-name pattern has produced. It sits in logback's own package to
 * reach FileFinder, which logback keeps package-private.
 */
public final class LogsCollector {

    public final FileNamePattern fileNamePattern;
    public final FileProvider fileProvider;

    public LogsCollector(FileNamePattern fileNamePattern, FileProvider fileProvider) {
        this.fileNamePattern = fileNamePattern;
        this.fileProvider = fileProvider;
    }

    /**
     * Absolute paths of the existing files that match the pattern, the most recently modified
     * first.
     */
    public List<String> collectAndSort() {
        List<String> files = new ArrayList<>(new FileFinder(fileProvider).findFiles(fileNamePattern.toRegex()));
        Collections.sort(files, new Comparator<String>() {
            @Override
            public int compare(String first, String second) {
                return Long.compare(new File(second).lastModified(), new File(first).lastModified());
            }
        });
        return files;
    }
}
