/*
 * Builds Android toasts for an ErrorMessage, which the caller must assign to the message field
 * before calling show. forStyle maps style 1 to a plain text toast and style 2 to a custom
 * inflated layout, and throws for any other number. show returns the Toast without displaying it,
 * so displaying it is left to the caller.
 */
package app.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.error.ErrorMessage;

import by.rennelor.soltedor.R;

import checks.Assertions;

import java.util.Objects;

import org.slf4j.Logger;

import org.apache.commons.lang3.StringUtils;

import text.MessageFormatter;

import util.ArrayUtils;
import androidx.viewbinding.ViewBindings;

/**
 * Encapsulates various style for a toast.
 */
public abstract class ToastStyle {
    public static final Logger log = ToastUtils.log;

    public ErrorMessage message;

    public static ToastStyle forStyle(int style) {
        switch (style) {
            case 1:
                return new PlainStyle();
            case 2:
                return new UnobtrusiveStyle();
            default:
                throw new IllegalArgumentException(MessageFormatter.concat("Unknown style: ", style));
        }
    }

    public abstract Toast show(Context context);

    public static final class PlainStyle extends ToastStyle {

        @Override
        public final Toast show(Context context) {
            // message is a public field set outside any constructor, so this precondition can only
            // be checked when show runs.
            Assertions.checkState("Error message is missing", this.message != null);

            String text = ArrayUtils.formatError(context, this.message);
            log.debug("Error toast:\n{}", text);

            return Toast.makeText(context, text, Toast.LENGTH_LONG);
        }
    }

    public static final class UnobtrusiveStyle extends ToastStyle {

        @Override
        public final Toast show(Context context) {
            Assertions.checkState("Error message is missing", this.message != null);

            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is inflated without a parent, so the returned view is the layout's own
            // root, which is later cast to ConstraintLayout and used as the toast's view.
            View toastView =
                    Objects.requireNonNull(inflater).inflate(R.layout.toast_unobtrusive,
                            null, false);

            // every view of the layout is required; the first missing one is reported
            int missingId = R.id.barrier_right;
            // missingId is advanced before each lookup, so whenever a lookup returns null it
            // already holds the ID of that view for the exception thrown at the end.
            Barrier barrierRight = ViewBindings.findChildViewById(toastView, R.id.barrier_right);
            if (barrierRight != null) {
                missingId = R.id.barrier_title;
                Barrier barrierTitle = ViewBindings.findChildViewById(toastView, R.id.barrier_title);
                if (barrierTitle != null) {
                    ConstraintLayout rootLayout = (ConstraintLayout) toastView;
                    missingId = R.id.description;
                    TextView descriptionView = ViewBindings.findChildViewById(toastView, R.id.description);
                    if (descriptionView != null) {
                        missingId = R.id.divider;
                        View divider = ViewBindings.findChildViewById(toastView, R.id.divider);
                        if (divider != null) {
                            missingId = R.id.icon;
                            ImageView icon = ViewBindings.findChildViewById(toastView, R.id.icon);
                            if (icon != null) {
                                missingId = R.id.title;
                                TextView titleView = ViewBindings.findChildViewById(toastView, R.id.title);
                                if (titleView != null) {
                                    String title = message.getTitle();
                                    String description = message.getDescription();
                                    if (StringUtils.isEmpty(description)) {
                                        description = message.getRootCauseMessage();
                                    }

                                    // With no title, the description (or root cause) is promoted
                                    // to the title and the hint fills the description. For
                                    // example, an empty title with description "Disk full" shows
                                    // "Disk full" as the title and the hint below it.
                                    if (StringUtils.isEmpty(title)) {
                                        title = description;
                                        description = message.getHint();
                                    }

                                    // Empty parts are set to GONE so they take no space in the
                                    // layout.
                                    titleView.setVisibility(StringUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
                                    titleView.setText(title);
                                    descriptionView.setVisibility(StringUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
                                    descriptionView.setText(description);

                                    Toast toast = new Toast(context);
                                    // Places the toast at the bottom start corner with zero
                                    // offsets, shown for the short duration.
                                    toast.setGravity(Gravity.BOTTOM | Gravity.START, 0, 0);
                                    toast.setDuration(Toast.LENGTH_SHORT);
                                    toast.setView(rootLayout);

                                    return toast;
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when some required view is missing, because every complete lookup chain
            // returns at the toast above; getResourceName turns the ID into its name for the
            // message.
            String resourceName = toastView.getResources().getResourceName(missingId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
    }
}
