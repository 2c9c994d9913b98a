package by.rennelor.rxfilepicker.ui;

import b.t.d.b0;

import java.io.File;

/**
 * Moves focus to the first list item (or to the list itself) once data is loaded.
 */
public class FilePickerFragment extends com.nononsenseapps.filepicker.FilePickerFragment {

    @Override
    public void q(b.p.b.b_2<b0<File>> loader, b0<File> data) {
        super.q(loader, data);

        // Posted so focus is requested after children for the new data can exist.
        j0.post(() -> {
            if (j0.getChildCount() > 0) {
                j0.getChildAt(0).requestFocus();
            } else {
                // Empty result: focus the container itself instead.
                j0.requestFocus();
            }
        });
    }
}
