// Stand-in for FilePickerActivity of com.nononsenseapps:filepicker (AndroidX rebuild, see
// AbstractFilePickerActivity): picks from the local file system, starting at external storage when
// no start path is given.
package com.nononsenseapps.filepicker;

import android.os.Environment;

import java.io.File;

public class FilePickerActivity extends AbstractFilePickerActivity<File> {

    @Override
    protected AbstractFilePickerFragment<File> getFragment(String startPath, int mode, boolean allowMultiple,
            boolean allowCreateDir, boolean allowExistingFile, boolean singleClick) {
        AbstractFilePickerFragment<File> fragment = new FilePickerFragment();
        fragment.setArgs(startPath != null ? startPath : Environment.getExternalStorageDirectory().getPath(),
                mode, allowMultiple, allowCreateDir, allowExistingFile, singleClick);
        return fragment;
    }
}
