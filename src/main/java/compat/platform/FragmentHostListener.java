package compat.platform;

import android.content.res.Configuration;

import androidx.fragment.app.t_2;

import functional.Consumer;

/**
 * Registration points a host offers for configuration changes and attach events.
 */
public interface FragmentHostListener {

    void addOnConfigurationChangedListener(Consumer<Configuration> listener);

    void addFragmentOnAttachListener(t_2 listener);
}
