package app.preference;

import android.os.Bundle;
import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroupAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerViewAccessibilityDelegate;

/**
 * An AccessibilityDelegate that augments the information representing list items with
 * information from the corresponding Preference.
 */
@Deprecated
public final class PreferenceAccessibilityDelegate extends RecyclerViewAccessibilityDelegate {

    // The recyclerView the delegate is added to.
    public final RecyclerView recyclerView;

    // The delegate to store and delegate calls to the default implementation.
    public final RecyclerViewAccessibilityDelegate.ItemDelegate superDelegate =
            (RecyclerViewAccessibilityDelegate.ItemDelegate) super.getItemDelegate();

    // The delegate used to override the accessibility actions for items in the recyclerView.
    public final PreferenceAccessibilityDelegate.DelegateCallbacks delegateCallbacks =
            new DelegateCallbacks();

    /**
     * Creates a delegate to apply to a PreferenceGroupAdapter.
     */
    public PreferenceAccessibilityDelegate(RecyclerView recyclerView) {
        // Field initializers run after super(): superDelegate takes super.getItemDelegate(),
        // because this class's override returns delegateCallbacks.
        super(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public AccessibilityDelegateCompat getItemDelegate() {
        // RecyclerView asks for its item delegate here, so every item goes through the
        // Preference-aware callbacks.
        return delegateCallbacks;
    }

    /**
     * This delegate overrides methods for RecyclerView items to augment the information they
     * store with information from the PreferenceGroupAdapter's matching Preference.
     */
    private final class DelegateCallbacks extends AccessibilityDelegateCompat {

        @Override
        public void onInitializeAccessibilityNodeInfo(View host,
                AccessibilityNodeInfoCompat info) {

            // Default RecyclerView info is filled in first, so the Preference only adds to it.
            superDelegate.onInitializeAccessibilityNodeInfo(host, info);

            RecyclerView recyclerView = PreferenceAccessibilityDelegate.this.recyclerView;
            int position = recyclerView.getChildAdapterPosition(host);
            RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
            // With any other adapter the default info is left as it is.
            if (!(adapter instanceof PreferenceGroupAdapter)) {
                return;
            }

            Preference preference = ((PreferenceGroupAdapter) adapter).getItem(position);

            // Without a matching Preference the default info stands.
            if (preference == null) {
                return;
            }
            preference.onInitializeAccessibilityNodeInfo(info);
        }

        @Override
        public boolean performAccessibilityAction(View host, int action,
                Bundle args) {
            // Actions are not changed; they go to the default item delegate.
            return superDelegate.performAccessibilityAction(host, action, args);
        }
    }
}
