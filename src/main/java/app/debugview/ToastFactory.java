/*
 * Supplies Toast instances through one abstract factory method with two implementations. One is a
 * plain long text toast. The other is a long toast built from the toast_info layout, with a fixed
 * icon and the given text, placed near the top-start of the screen. The custom variant checks its
 * two required child views and throws naming the missing ID.
 */
package app.debugview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import by.rennelor.soltedor.R;

/**
 * Callers pick a subclass and call makeToast. The returned Toast has not been shown yet, so
 * calling show() is still up to them.
 */
public abstract class ToastFactory {

    public abstract Toast makeToast(Context context, String text);

    /**
     * Just a plain {@link Toast#LENGTH_LONG}.
     */
    public static final class PlainToast extends ToastFactory {
        @Override
        public final Toast makeToast(Context context, String text) {
            return Toast.makeText(context, text, Toast.LENGTH_LONG);
        }
    }

    /**
     * A fancy {@link Toast#LENGTH_LONG} toast with the icon.
     */
    public static final class InfoToast extends ToastFactory {
        @Override
        public final Toast makeToast(Context context, String text) {

            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflating with a null parent and attachToRoot false returns the layout's root
            // unattached. Without a parent, the root's layout_ attributes are not applied.
            final View view = inflater.inflate(R.layout.toast_info, null, false);
            final ConstraintLayout layout = (ConstraintLayout) view;
            // Same missingId pattern as in DebugViewController: it names the view being looked up,
            // so a null result falls through to the throw with that ID.
            int missingId = R.id.icon;
            final ImageView icon = (ImageView) ViewBindings.findChildViewById(view, R.id.icon);
            if (icon != null) {
                missingId = R.id.text;
                final TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.text);
                if (textView != null) {
                    // The icon is the same drawable for every message; only the text varies from
                    // call to call.
                    icon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_toast_catchup_recorded));

                    textView.setText(text);

                    final Toast toast = new Toast(context);
                    // Gravity TOP | START with an x offset of 0 and a y offset of 16 pixels places
                    // the toast near the top-start corner.
                    toast.setGravity(Gravity.TOP | Gravity.START, 0, 16);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);

                    return toast;
                }
            }
            // Reached only when the icon or text view is missing. The message carries the full
            // resource name of that ID.
            String resourceName = view.getResources().getResourceName(missingId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
    }
}
