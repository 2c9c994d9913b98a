// Stand-in for FilePickerFragment of com.nononsenseapps:filepicker (AndroidX rebuild, see
// AbstractFilePickerActivity): the picker over the local file system. It lists a directory in the
// background (directories first, then by name, hidden items left out) and asks for the storage
// permission when a directory cannot be read without it.
package com.nononsenseapps.filepicker;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.SortedList;

import java.io.File;

/**
 * Picks from the local file system: it lists the current directory in a background loader, putting
 * directories first, then sorting by name ignoring case, and leaving hidden items out.
 */
public class FilePickerFragment extends AbstractFilePickerFragment<File> {

    private static final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;

    private File requestedPath;

    @Override
    protected boolean hasPermission(File path) {
        return path.canRead() || ContextCompat.checkSelfPermission(requireContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void handlePermission(File path) {
        requestedPath = path;
        requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestedPath != null) {
                refresh(requestedPath);
            }
        } else if (isAdded()) {
            Toast.makeText(requireContext(), "Permission to read the storage was denied", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean isDir(File path) {
        return path.isDirectory();
    }

    @Override
    public String getName(File path) {
        return path.getName();
    }

    @Override
    public File getParent(File path) {
        File parent = path.getParentFile();
        return parent != null ? parent : path;
    }

    @Override
    public File getPath(String path) {
        return new File(path);
    }

    @Override
    public String getFullPath(File path) {
        return path.getPath();
    }

    @Override
    public File getRoot() {
        return new File("/");
    }

    /**
     * A content Uri of the library's file provider ("<package>.provider", whose root-path is named
     * "root"): content://<package>.provider/root/<path from "/">.
     */
    @Override
    public Uri toUri(File file) {
        return new Uri.Builder().scheme("content")
                .authority(requireContext().getApplicationContext().getPackageName() + ".provider")
                .encodedPath("/root/" + Uri.encode(file.getAbsolutePath().substring(1), "/"))
                .build();
    }

    @Override
    public void onNewFolder(String name) {
        File folder = new File(mCurrentPath, name);
        if (folder.mkdir()) {
            refresh(folder);
        } else {
            Toast.makeText(requireContext(), "Could not create the folder", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public Loader<SortedList<File>> getLoader() {
        File directory = mCurrentPath;
        return new AsyncTaskLoader<SortedList<File>>(requireContext()) {

            @Override
            protected void onStartLoading() {
                // This loader loads only once per start. The library's loader also watches the
                // directory with a FileObserver, reloading when files change, and falls back to
                // the root when the path is not a directory; here a missing directory just gives
                // an empty list.
                forceLoad();
            }

            @Override
            public SortedList<File> loadInBackground() {
                SortedList<File> files = new SortedList<>(File.class, new FileOrder());
                File[] listed = directory.listFiles();
                if (listed != null) {
                    files.beginBatchedUpdates();
                    for (File file : listed) {
                        if (isItemVisible(file)) {
                            files.add(file);
                        }
                    }
                    files.endBatchedUpdates();
                }
                return files;
            }
        };
    }

    protected boolean isItemVisible(File file) {
        return !file.isHidden();
    }

    private static final class FileOrder extends SortedList.Callback<File> {

        @Override
        public int compare(File a, File b) {
            if (a.isDirectory() != b.isDirectory()) {
                return a.isDirectory() ? -1 : 1;
            }
            return a.getName().compareToIgnoreCase(b.getName());
        }

        @Override
        public void onChanged(int position, int count) {
        }

        @Override
        public void onInserted(int position, int count) {
        }

        @Override
        public void onRemoved(int position, int count) {
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
        }

        @Override
        public boolean areContentsTheSame(File oldItem, File newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(File item1, File item2) {
            return item1.equals(item2);
        }
    }
}
