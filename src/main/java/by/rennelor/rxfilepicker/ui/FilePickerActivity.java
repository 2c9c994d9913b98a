/*
 * Builds the file picker fragment that the e_2 superclass requests, and logs each selected URI. A
 * FilePickerFragment is returned as b_2, with all six options passed to it unchanged.
 */
package by.rennelor.rxfilepicker.ui;

import android.net.Uri;
import android.os.Environment;

import shared.app.filepicker.ui.FilePickerFragment;

import e.h.a.b_2;
import e.h.a.e_2;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilePickerActivity extends e_2 {

    public static final Logger logger = LoggerFactory.getLogger("FilePickerActivity");

    @Override
    public b_2<File> a(String startPath,
                                  int mode,
                                  boolean allowMultiple,
                                  boolean selectDir,
                                  boolean showHiddenItems,
                                  boolean singleClick) {
        b_2<File> fragment = new FilePickerFragment();

        // A null start path falls back to the external storage root path.
        if (startPath == null) {
            startPath = Environment.getExternalStorageDirectory().getPath();
        }

        // The arguments go through in the same order they were received.
        fragment.a(startPath, mode, allowMultiple, selectDir, showHiddenItems, singleClick);
        logger.debug("FilePickerActivity created with startPath={}, mode={}, allowMultiple={}," +
                        " allowCreateDir={}, allowExistingFile={}, singleClick={}",
                        startPath, mode, allowMultiple, selectDir, showHiddenItems, singleClick);

        return fragment;
    }

    @Override
    public void a(Uri uri) {
        logger.debug("File selected: {}", uri);
        // After logging, selection handling is left to the superclass.
        super.a(uri);
    }
}
