package app.install;

import sb.g0_2;

import java.io.File;
import java.util.Set;

import zk.a_2;

public final class FileExclusionFilter extends a_2 {

    public final Set<File> excluded;

    public FileExclusionFilter(g0_2 excluded) {
        this.excluded = excluded;
    }

    @Override
    public boolean accept(File pathname) {
        // Rejects only files in the excluded set, compared by File equality on the exact path.
        return !this.excluded.contains(pathname);
    }
}
