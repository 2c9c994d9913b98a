// Stand-in for AbstractFilePickerFragment of com.nononsenseapps:filepicker (AndroidX rebuild, see
// AbstractFilePickerActivity). It lists the current directory through the loader that getLoader
// makes: a ".." line to go up, then directories (open on click) and files, with a check box on the
// items that can be picked. OK returns the checked items (or the current directory, or the typed
// file name, as the mode says), Cancel returns nothing; both go to the OnFilePickedListener, which
// is the hosting activity or parent fragment.
package com.nononsenseapps.filepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractFilePickerFragment<T> extends Fragment
        implements LoaderManager.LoaderCallbacks<SortedList<T>> {

    public static final int MODE_FILE = 0;
    public static final int MODE_DIR = 1;
    public static final int MODE_FILE_AND_DIR = 2;
    public static final int MODE_NEW_FILE = 3;

    private static final String KEY_START_PATH = "KEY_START_PATH";
    private static final String KEY_MODE = "KEY_MODE";
    private static final String KEY_ALLOW_DIR_CREATE = "KEY_ALLOW_DIR_CREATE";
    private static final String KEY_ALLOW_MULTIPLE = "KEY_ALLOW_MULTIPLE";
    private static final String KEY_ALLOW_EXISTING_FILE = "KEY_ALLOW_EXISTING_FILE";
    private static final String KEY_SINGLE_CLICK = "KEY_SINGLE_CLICK";
    private static final String KEY_CURRENT_PATH = "KEY_CURRENT_PATH";

    private static final int VIEWTYPE_HEADER = 0;
    private static final int VIEWTYPE_ITEM = 1;

    protected int mode = MODE_FILE;
    protected T mCurrentPath;
    protected boolean allowCreateDir;
    protected boolean allowMultiple;
    protected boolean allowExistingFile = true;
    protected boolean singleClick;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    private final Set<T> checkedItems = new LinkedHashSet<>();
    private final ItemAdapter adapter = new ItemAdapter();
    private OnFilePickedListener listener;
    private SortedList<T> files;
    private boolean isLoading;
    private TextView currentDirView;
    private EditText fileNameView;

    /** Receives what the user picked, or that the user cancelled. */
    public interface OnFilePickedListener {

        void onFilePicked(Uri file);

        void onFilesPicked(List<Uri> files);

        void onCancelled();
    }

    /** Sets where to start and what may be picked; call before the fragment is added. */
    public void setArgs(String startPath, int mode, boolean allowMultiple, boolean allowDirCreate,
            boolean allowExistingFile, boolean singleClick) {
        // Any mix of settings is stored here, unlike the library, whose setArgs throws
        // IllegalArgumentException for allowMultiple with MODE_NEW_FILE and for singleClick with
        // allowMultiple.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        args.putString(KEY_START_PATH, startPath);
        args.putInt(KEY_MODE, mode);
        args.putBoolean(KEY_ALLOW_MULTIPLE, allowMultiple);
        args.putBoolean(KEY_ALLOW_DIR_CREATE, allowDirCreate);
        args.putBoolean(KEY_ALLOW_EXISTING_FILE, allowExistingFile);
        args.putBoolean(KEY_SINGLE_CLICK, singleClick);
        setArguments(args);
    }

    /** Whether the item may be picked in the current mode. */
    public boolean isCheckable(T data) {
        if (isDir(data)) {
            return (mode == MODE_DIR || mode == MODE_FILE_AND_DIR) && allowMultiple;
        }
        return mode == MODE_FILE || mode == MODE_FILE_AND_DIR || (mode == MODE_NEW_FILE && allowExistingFile);
    }

    public abstract boolean isDir(T path);

    public abstract String getName(T path);

    public abstract T getParent(T path);

    public abstract T getPath(String path);

    public abstract String getFullPath(T path);

    public abstract T getRoot();

    public abstract Uri toUri(T path);

    /** Loads the visible items of mCurrentPath, sorted. */
    public abstract Loader<SortedList<T>> getLoader();

    /** Makes the folder name in mCurrentPath and shows it, or tells why it could not. */
    public abstract void onNewFolder(String name);

    protected abstract boolean hasPermission(T path);

    /** Asks for what hasPermission found missing, and refreshes when it is given. */
    protected abstract void handlePermission(T path);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof OnFilePickedListener) {
            listener = (OnFilePickedListener) getParentFragment();
        } else if (context instanceof OnFilePickedListener) {
            listener = (OnFilePickedListener) context;
        } else {
            throw new ClassCastException("The host must implement OnFilePickedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        String path = null;
        if (args != null) {
            mode = args.getInt(KEY_MODE, mode);
            allowCreateDir = args.getBoolean(KEY_ALLOW_DIR_CREATE, allowCreateDir);
            allowMultiple = args.getBoolean(KEY_ALLOW_MULTIPLE, allowMultiple);
            allowExistingFile = args.getBoolean(KEY_ALLOW_EXISTING_FILE, allowExistingFile);
            singleClick = args.getBoolean(KEY_SINGLE_CLICK, singleClick);
            path = args.getString(KEY_START_PATH);
        }
        if (savedInstanceState != null && savedInstanceState.getString(KEY_CURRENT_PATH) != null) {
            path = savedInstanceState.getString(KEY_CURRENT_PATH);
        }
        if (mCurrentPath == null) {
            T start = path != null ? getPath(path) : getRoot();
            mCurrentPath = isDir(start) ? start : getParent(start);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // The whole view is built in code with fixed English texts in this stub, unlike the
        // fragment of the library, which inflates its own layout and string resources.
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        currentDirView = new TextView(context);
        root.addView(currentDirView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        root.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        if (mode == MODE_NEW_FILE) {
            fileNameView = new EditText(context);
            fileNameView.setSingleLine(true);
            fileNameView.setHint("File name");
            root.addView(fileNameView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        if (allowCreateDir) {
            buttons.addView(button(context, "New folder", v -> askForNewFolder()));
        }
        buttons.addView(button(context, context.getString(android.R.string.cancel), v -> onClickCancel()));
        buttons.addView(button(context, context.getString(android.R.string.ok), v -> onClickOk()));
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh(mCurrentPath);
    }

    @Override
    public void onDestroyView() {
        recyclerView = null;
        layoutManager = null;
        currentDirView = null;
        fileNameView = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCurrentPath != null) {
            outState.putString(KEY_CURRENT_PATH, getFullPath(mCurrentPath));
        }
    }

    /** Shows the directory path (after asking for permission, if needed). */
    protected void refresh(T path) {
        if (hasPermission(path)) {
            mCurrentPath = path;
            isLoading = true;
            LoaderManager.getInstance(this).restartLoader(0, null, this);
        } else {
            handlePermission(path);
        }
    }

    @Override
    public Loader<SortedList<T>> onCreateLoader(int id, Bundle args) {
        return getLoader();
    }

    @Override
    public void onLoadFinished(Loader<SortedList<T>> loader, SortedList<T> data) {
        isLoading = false;
        checkedItems.clear();
        files = data;
        adapter.notifyDataSetChanged();
        if (currentDirView != null && mCurrentPath != null) {
            currentDirView.setText(getFullPath(mCurrentPath));
        }
    }

    @Override
    public void onLoaderReset(Loader<SortedList<T>> loader) {
        isLoading = false;
    }

    private void onClickCancel() {
        if (listener != null) {
            listener.onCancelled();
        }
    }

    private void onClickOk() {
        if (listener == null) {
            return;
        }
        if (mode == MODE_NEW_FILE) {
            String name = fileNameView.getText().toString().trim();
            if (name.isEmpty() || name.contains("/")) {
                toast("Enter a file name");
                return;
            }
            T file = getPath(getFullPath(mCurrentPath) + "/" + name);
            listener.onFilePicked(toUri(file));
            return;
        }
        if (allowMultiple) {
            if (checkedItems.isEmpty() && mode == MODE_DIR) {
                List<Uri> current = new ArrayList<>(1);
                current.add(toUri(mCurrentPath));
                listener.onFilesPicked(current);
            } else if (checkedItems.isEmpty()) {
                toast("Select at least one item");
            } else {
                List<Uri> uris = new ArrayList<>(checkedItems.size());
                for (T item : checkedItems) {
                    uris.add(toUri(item));
                }
                listener.onFilesPicked(uris);
            }
        } else if (mode == MODE_DIR) {
            listener.onFilePicked(toUri(mCurrentPath));
        } else if (!checkedItems.isEmpty()) {
            listener.onFilePicked(toUri(checkedItems.iterator().next()));
        } else if (mode == MODE_FILE_AND_DIR) {
            listener.onFilePicked(toUri(mCurrentPath));
        } else {
            toast("Select a file");
        }
    }

    private void onClickItem(T item) {
        if (isLoading) {
            return;
        }
        if (isDir(item)) {
            refresh(item);
        } else if (isCheckable(item)) {
            if (mode == MODE_NEW_FILE && fileNameView != null) {
                // an existing file may be picked as the new file: take its name
                fileNameView.setText(getName(item));
            } else if (singleClick && !allowMultiple && listener != null) {
                listener.onFilePicked(toUri(item));
            } else {
                toggle(item);
            }
        }
    }

    private void toggle(T item) {
        if (checkedItems.contains(item)) {
            checkedItems.remove(item);
        } else {
            if (!allowMultiple) {
                checkedItems.clear();
            }
            checkedItems.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    private void askForNewFolder() {
        Context context = requireContext();
        EditText name = new EditText(context);
        name.setSingleLine(true);
        // The library asks for the folder name through a dialog fragment of its own; this plain
        // AlertDialog is not restored when the activity is recreated.
        new AlertDialog.Builder(context)
                .setTitle("New folder")
                .setView(name)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String folder = name.getText().toString().trim();
                    if (!TextUtils.isEmpty(folder) && !folder.contains("/")) {
                        onNewFolder(folder);
                    }
                })
                .show();
    }

    private void toast(String text) {
        Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show();
    }

    private static Button button(Context context, String text, View.OnClickListener onClick) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(onClick);
        return button;
    }

    /**
     * Rows are made and bound only inside this private adapter, whereas the fragment of the
     * library has public onCreateViewHolder, onBindViewHolder and getItemViewType that a subclass
     * can override to change the rows.
     */
    private final class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? VIEWTYPE_HEADER : VIEWTYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            return files == null ? 0 : files.size() + 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setFocusable(true);
            row.setClickable(true);
            row.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            CheckBox checkBox = new CheckBox(context);
            checkBox.setFocusable(false);
            checkBox.setClickable(false);
            row.addView(checkBox);
            TextView name = new TextView(context);
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LinearLayout row = (LinearLayout) holder.itemView;
            CheckBox checkBox = (CheckBox) row.getChildAt(0);
            TextView name = (TextView) row.getChildAt(1);
            if (position == 0) {
                checkBox.setVisibility(View.GONE);
                name.setText("..");
                row.setOnClickListener(v -> {
                    if (!isLoading) {
                        refresh(getParent(mCurrentPath));
                    }
                });
                row.setOnLongClickListener(null);
                return;
            }
            T item = files.get(position - 1);
            boolean checkable = isCheckable(item);
            checkBox.setVisibility(checkable ? View.VISIBLE : View.INVISIBLE);
            checkBox.setChecked(checkedItems.contains(item));
            name.setText(isDir(item) ? getName(item) + "/" : getName(item));
            row.setOnClickListener(v -> onClickItem(item));
            row.setOnLongClickListener(checkable && isDir(item) ? v -> {
                toggle(item);
                return true;
            } : null);
        }
    }
}
