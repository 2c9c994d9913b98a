package filepicker;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import by.rennelor.filepicker.ui.FilePickerActivity;

import com.nononsenseapps.filepicker.AbstractFilePickerActivity;

import java.util.concurrent.Callable;

/**
 * Builds the intent of the app's embedded file picker, which opens at startPath (external storage
 * when startPath is null) and picks a single file.
 */
public final class StartPathCallable implements Callable<Intent> {

    public final Fragment fragment;
    public final String startPath;

    public StartPathCallable(Fragment fragment, String startPath) {
        this.fragment = fragment;
        this.startPath = startPath;
    }

    @Override
    public Intent call() {
        Intent intent = new Intent(fragment.requireContext(), FilePickerActivity.class);
        intent.putExtra(AbstractFilePickerActivity.EXTRA_MODE, AbstractFilePickerActivity.MODE_FILE);
        intent.putExtra(AbstractFilePickerActivity.EXTRA_ALLOW_MULTIPLE, false);
        intent.putExtra(AbstractFilePickerActivity.EXTRA_ALLOW_CREATE_DIR, false);
        if (startPath != null) {
            intent.putExtra(AbstractFilePickerActivity.EXTRA_START_PATH, startPath);
        }
        return intent;
    }
}
