package app.preference;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import by.rennelor.soltedor.R;

/**
 * A view holder for preference items which caches the views found in the item view.
 */
public final class PreferenceViewHolder extends RecyclerView.ViewHolder {

    /**
     * Cache of views.
     */
    public final SparseArray<View> views;

    /**
     * ExpandButtonPreference sets this to false after each bind.
     */
    public boolean dirty;

    public boolean highlighted;

    public PreferenceViewHolder(View itemView) {
        super(itemView);
        // Capacity 4 is only a starting size; five entries are put and the array grows.
        views = new SparseArray<>(4);

        // findViewById may return null, and a null entry is looked up again on every
        // findCachedView call.
        views.put(android.R.id.title, itemView.findViewById(android.R.id.title));
        views.put(android.R.id.summary, itemView.findViewById(android.R.id.summary));
        views.put(android.R.id.icon, itemView.findViewById(android.R.id.icon));
        views.put(R.id.icon_frame, itemView.findViewById(R.id.icon_frame));
        views.put(android.R.id.icon_frame, itemView.findViewById(android.R.id.icon_frame));
    }

    /**
     * Return the {@link android.view.View} matched by the supplied resource ID in the
     * root view of the item view hosting this ViewHolder.
     *
     * @param id The ID of the view to find
     * @return The view if found or null otherwise
     */
    public final View findCachedView(int id) {
        View v = this.views.get(id);
        if (v != null) {
            return v;
        }
        // On a miss the item view is searched, and only a view that is found gets stored.
        v = this.itemView.findViewById(id);
        if (v != null) {
            this.views.put(id, v);
        }
        return v;
    }
}
