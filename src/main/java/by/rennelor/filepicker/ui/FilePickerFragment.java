/*
 * After each directory load, scrolls the list so the first checkable item shows a little below the
 * top instead of at the edge.
 */
package by.rennelor.filepicker.ui;

import androidx.recyclerview.widget.SortedList;

import androidx.loader.content.Loader;

import java.io.File;

public class FilePickerFragment extends com.nononsenseapps.filepicker.FilePickerFragment {

    public static final int DEFAULT_MODE = 0;

    @Override
    public void onLoadFinished(Loader<SortedList<File>> loader, SortedList<File> items) {
        super.onLoadFinished(loader, items);
        // Posted so it runs after the list lays out the new items, when the visible positions are
        // current.
        recyclerView.post(() -> {
            // scroll to first enabled item
            int firstSelectionPos = -1;
            for (int i = 0, count = items.size(); i < count; ++i) {
                if (isCheckable(items.get(i))) {
                    firstSelectionPos = i;
                    break;
                }
            }

            // Example: visible positions 0 to 11 give 10 and a topOffset of 4, so a first
            // checkable item at 20 scrolls to 16; with no checkable item the target is clamped to
            // 0.
            int visibleCount = layoutManager.findLastVisibleItemPosition()
                    - layoutManager.findFirstVisibleItemPosition() - 1;
            int topOffset = Math.max((visibleCount / 2) - 1, 0);

            recyclerView.scrollToPosition(Math.max(firstSelectionPos - topOffset, 0));
        });
    }
}
