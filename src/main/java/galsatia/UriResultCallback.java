package galsatia;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

/**
 * A callback for processing file selected by user.
 */
public final class UriResultCallback implements ActivityResultCallback<Uri> {

    // Identifies the picker mode that created this callback.
    public final int index;
    public final ResourceSelector selector;

    public UriResultCallback(ResourceSelector selector, int index) {
        this.index = index;
        this.selector = selector;
    }

    @Override
    public final void onActivityResult(Uri result) {
        // The result is null when the picker closes without a choice; onFileSelected logs that
        // case and ignores it.
        ResourceSelector.onFileSelected(selector, result);
    }
}
