/*
 * Picker activity that swaps in this package's FilePickerFragment, starts at the external storage
 * root when no start path is given, and logs the options and the picked file before the library
 * handles them.
 */
package by.rennelor.filepicker.ui;

import android.net.Uri;
import android.os.Environment;

import com.nononsenseapps.filepicker.AbstractFilePickerFragment;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilePickerActivity extends com.nononsenseapps.filepicker.FilePickerActivity {

    public static final Logger LOG = LoggerFactory.getLogger("FilePickerActivity");

    /**
     * Called by the library activity to build its fragment; every option passes through unchanged
     * except a null startPath.
     */
    @Override
    public AbstractFilePickerFragment<File> getFragment(String startPath,
                                                        int mode,
                                                        boolean allowMultiple,
                                                        boolean allowDirCreate,
                                                        boolean allowExistingFile,
                                                        boolean singleClick) {
        AbstractFilePickerFragment<File> fragment = new FilePickerFragment();

        // startPath is allowed to be null.
        // In that case, default folder is the external storage
        if (startPath == null) {
            // Replaced before setArgs and the log line, so both see the real folder rather than
            // null.
            startPath = Environment.getExternalStorageDirectory().getPath();
        }
        fragment.setArgs(startPath, mode, allowMultiple, allowDirCreate, allowExistingFile, singleClick);

        LOG.debug("FilePickerActivity created with startPath={}, mode={}, allowMultiple={}, allowCreateDir={}, " +
                        "allowExistingFile={}, singleClick={}",
                startPath, mode, allowMultiple, allowDirCreate, allowExistingFile, singleClick);

        return fragment;
    }

    @Override
    public void onFilePicked(Uri file) {
        LOG.debug("File selected: {}", file);
        // The superclass delivers the result, so logging comes first and the pick still reaches
        // the caller.
        super.onFilePicked(file);
    }
}
