/*
 * Activity whose only work is inflating the context_menu layout, which supplies all of its UI.
 */
package by.rennelor.iptv4atv.tvinput.ui.context;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import by.rennelor.iptv4atv.R;

public class ContextMenuActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.context_menu);
    }
}
