package app.toast;

import android.widget.Toast;

import checks.Assertions;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps track of shown toasts, so that a new toast cancels the earlier ones with the same tag.
 * Toasts that were already garbage collected are dropped.
 */
public final class ToastQueue {

    public static final Logger log = LoggerFactory.getLogger("ToastsQueue");

    /**
     * Call only on the main thread. Toasts are held weakly, so this queue never keeps them alive.
     */
    public final ArrayDeque<ToastEntry> toasts = new ArrayDeque<>();

    /**
     * @param tag - tag used to cancel the earlier toasts with the same tag
     */
    public final void enqueue(Toast toast, String tag) {
        Assertions.checkMainThread();

        // collect and remove stale toasts.
        {
            // Entries are collected first and removed afterwards, because removing while iterating
            // the deque would throw ConcurrentModificationException.
            ArrayList<ToastEntry> removedToasts = new ArrayList<>(toasts.size());
            for (ToastEntry toastEntry : toasts) {
                Toast currToast = toastEntry.toast.get();
                if (currToast == null) {
                    // mark as removed;
                    removedToasts.add(toastEntry);
                }
            }

            toasts.removeAll(removedToasts);
        }

        // cancel pending toasts with this tag
        cancelByTag(tag);

        // Cancelling runs before the new toast is added, so a toast is never cancelled by its own
        // tag. A toast whose show fails is not queued.
        try {
            toast.show();
            toasts.add(new ToastEntry(toast, tag));
        } catch (NullPointerException npe) {
            // the toast could not be shown, so it is not kept
            log.error("Failed to show toast with tag " + tag, npe);
        }
    }

    public final void cancelByTag(String tag) {
        Assertions.checkMainThread();

        ArrayList<ToastEntry> removedToasts = new ArrayList<>(toasts.size());
        for (ToastEntry toastEntry : toasts) {
            // tag must not be null; an entry with a null tag never matches.
            if (tag.equals(toastEntry.tag)) {
                Toast currToast = toastEntry.toast.get();
                if (currToast != null) {
                    currToast.cancel();
                }

                // mark as removed;
                removedToasts.add(toastEntry);
            }
        }

        toasts.removeAll(removedToasts);
    }

    public static final class ToastEntry {
        public final WeakReference<Toast> toast;
        public final String tag;

        public ToastEntry(Toast toast, String tag) {
            this.toast = new WeakReference<>(toast);
            this.tag = tag;
        }
    }
}
