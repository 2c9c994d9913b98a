package compat.platform;

import androidx.fragment.app.t_2;

/**
 * Paired registration: removal takes the same listener instance that was added.
 */
public interface FragmentHostRegistry {

    void addOnFragmentListener(t_2 listener);

    void removeOnFragmentListener(t_2 listener);
}
