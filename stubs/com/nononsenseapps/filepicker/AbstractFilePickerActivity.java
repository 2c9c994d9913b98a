// Stand-in for AbstractFilePickerActivity of com.nononsenseapps:filepicker, whose published builds
// are made for the old support library (android.support), not AndroidX. It shows the picker
// fragment that getFragment makes for the intent's extras and returns what was picked: one URI as
// the result's data, several as EXTRA_PATHS (strings) and as the result's ClipData.
package com.nononsenseapps.filepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends FragmentActivity in this stub, unlike the activity of the library, which is an
 * AppCompatActivity that sets a layout of its own.
 */
public abstract class AbstractFilePickerActivity<T> extends FragmentActivity
        implements AbstractFilePickerFragment.OnFilePickedListener {

    public static final String EXTRA_START_PATH = "nononsense.intent.START_PATH";
    public static final String EXTRA_MODE = "nononsense.intent.MODE";
    public static final String EXTRA_ALLOW_CREATE_DIR = "nononsense.intent.ALLOW_CREATE_DIR";
    public static final String EXTRA_SINGLE_CLICK = "nononsense.intent.SINGLE_CLICK";
    public static final String EXTRA_ALLOW_MULTIPLE = "android.intent.extra.ALLOW_MULTIPLE";
    public static final String EXTRA_ALLOW_EXISTING_FILE = "android.intent.extra.ALLOW_EXISTING_FILE";
    public static final String EXTRA_PATHS = "nononsense.intent.PATHS";
    public static final int MODE_FILE = AbstractFilePickerFragment.MODE_FILE;
    public static final int MODE_DIR = AbstractFilePickerFragment.MODE_DIR;
    public static final int MODE_FILE_AND_DIR = AbstractFilePickerFragment.MODE_FILE_AND_DIR;
    public static final int MODE_NEW_FILE = AbstractFilePickerFragment.MODE_NEW_FILE;
    protected static final String TAG = "filepicker_fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String startPath = intent.getStringExtra(EXTRA_START_PATH);
        int mode = intent.getIntExtra(EXTRA_MODE, MODE_FILE);
        boolean allowCreateDir = intent.getBooleanExtra(EXTRA_ALLOW_CREATE_DIR, false);
        boolean allowMultiple = intent.getBooleanExtra(EXTRA_ALLOW_MULTIPLE, false);
        boolean allowExistingFile = intent.getBooleanExtra(EXTRA_ALLOW_EXISTING_FILE, true);
        boolean singleClick = intent.getBooleanExtra(EXTRA_SINGLE_CLICK, false);

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(TAG) == null) {
            AbstractFilePickerFragment<T> fragment =
                    getFragment(startPath, mode, allowMultiple, allowCreateDir, allowExistingFile, singleClick);
            if (fragment != null) {
                // The fragment goes straight into android.R.id.content here; the activity of the
                // library places it in the layout it sets.
                fragmentManager.beginTransaction().add(android.R.id.content, fragment, TAG).commit();
            }
        }
        // leaving by Back picks nothing
        setResult(Activity.RESULT_CANCELED);
    }

    /** The picker fragment for these settings, with setArgs already called. */
    protected abstract AbstractFilePickerFragment<T> getFragment(String startPath, int mode, boolean allowMultiple,
            boolean allowCreateDir, boolean allowExistingFile, boolean singleClick);

    @Override
    public void onFilePicked(Uri file) {
        Intent result = new Intent();
        result.setData(file);
        result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    public void onFilesPicked(List<Uri> files) {
        Intent result = new Intent();
        result.putExtra(EXTRA_ALLOW_MULTIPLE, true);
        ArrayList<String> paths = new ArrayList<>(files.size());
        ClipData clip = null;
        for (Uri file : files) {
            paths.add(file.toString());
            if (clip == null) {
                clip = ClipData.newRawUri(null, file);
            } else {
                clip.addItem(new ClipData.Item(file));
            }
        }
        result.putStringArrayListExtra(EXTRA_PATHS, paths);
        if (clip != null) {
            result.setClipData(clip);
        }
        result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    public void onCancelled() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
