package by.rennelor.ui;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

@SuppressWarnings("PMD.AbstractClassWithoutAbstractMethod")
public abstract class SafeDismissDialogFragment extends DialogFragment {

    // Set when a dismiss has to be performed once the fragment is attached again.
    public boolean dismissPending = false;

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The flag is cleared before dismiss() so a deferred dismiss runs once per request, even
        // if the fragment attaches again.
        if (dismissPending) {
            dismissPending = false;
            dismiss();
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }
}
