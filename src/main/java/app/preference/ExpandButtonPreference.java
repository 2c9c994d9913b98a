/*
 * Builds a preference that stands in for a collapsed list, with a fixed layout, icon and title and
 * order 999. Its summary joins the titles of the collapsed items that are not nested under a
 * titled group. Its id is the base id plus one million.
 */
package app.preference;

import android.content.Context;
import android.text.TextUtils;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceViewHolder;

import by.rennelor.soltedor.R;

import java.util.ArrayList;
import java.util.List;

public final class ExpandButtonPreference extends Preference {

    public final long baseId;

    public ExpandButtonPreference(Context ctx, ArrayList<Preference> collapseGroup, long baseId) {
        super(ctx, null);

        setLayoutResource(R.layout.expand_button);
        setIcon(R.drawable.ic_arrow_down_24dp);
        setTitle(R.string.expand_button_title);
        setOrder(999);

        CharSequence summary = null;
        // Tracks titled groups among the collapsed preferences, plus the groups below them, so
        // that titles nested under them stay out of the summary.
        List<PreferenceGroup> groupTree = new ArrayList<>();
        for (Preference pref : collapseGroup) {
            CharSequence prefTitle = pref.getTitle();

            if (pref instanceof PreferenceGroup && !TextUtils.isEmpty(prefTitle)) {
                groupTree.add((PreferenceGroup) pref);
            }

            // Children of a tracked group add no title, and child groups are tracked in turn so
            // deeper levels are skipped as well. A top-level titled group was tracked just above
            // but still adds its own title.
            if (groupTree.contains(pref.getParent())) {
                if (pref instanceof PreferenceGroup) {
                    groupTree.add((PreferenceGroup) pref);
                }
            } else if (!TextUtils.isEmpty(prefTitle)) {
                if (summary == null) {
                    summary = prefTitle;
                } else {
                    // Titles chain through a format string, so A, B, C gives format(format(A, B),
                    // C).
                    summary = getContext().getString(R.string.summary_collapsed_preference_list,
                            summary, prefTitle);
                }
            }
        }
        setSummary(summary);

        this.baseId = baseId + 1_000_000L;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.setDividerAllowedAbove(false);
    }

    /**
     * Returns an id offset from the given base id.
     */
    public long getId() {
        return baseId;
    }
}
