/*
 * Commons IO file filter that accepts every File except those in the excluded set; matching relies
 * on the set's contains, so File equality by path decides.
 */
package app.install;

import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.util.Set;

import org.apache.commons.io.filefilter.AbstractFileFilter;

public final class FileExclusionFilter extends AbstractFileFilter {

    public final Set<File> excluded;

    public FileExclusionFilter(ImmutableSet excluded) {
        this.excluded = excluded;
    }

    @Override
    public boolean accept(File pathname) {
        return !this.excluded.contains(pathname);
    }
}
