/*
 * Contract for adding and removing fragment-attach listeners on a host.
 */
package compat.platform;

import androidx.fragment.app.FragmentOnAttachListener;

public interface FragmentHostRegistry {

    void addOnFragmentListener(FragmentOnAttachListener listener);

    void removeOnFragmentListener(FragmentOnAttachListener listener);
}
