/*
 * Contract for a host that accepts configuration-change consumers and fragment-attach listeners.
 */
package compat.platform;

import android.content.res.Configuration;

import androidx.fragment.app.FragmentOnAttachListener;

import androidx.core.util.Consumer;

public interface FragmentHostListener {

    void addOnConfigurationChangedListener(Consumer<Configuration> listener);

    void addFragmentOnAttachListener(FragmentOnAttachListener listener);
}
