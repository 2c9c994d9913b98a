/*
 * Builds a volume toast for a level in 0..1. It takes the icon, color and duration from the first
 * PRESENTATIONS entry whose bound is at or above the volume. One subclass makes a plain text toast
 * with the percentage; the other inflates a custom layout, fills its icon and title, and anchors
 * it at the top start.
 */
package app.debugview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import checks.Assertions;

import by.rennelor.soltedor.R;

import com.google.common.collect.ImmutableList;

import java.util.Locale;
import java.util.Objects;

public abstract class VolumeToastFactory {

    public static final class VolumeLevel {
        public final float maxVolume;
        public final int iconRes;
        public final int colorRes;
        public final int duration;

        public VolumeLevel(float maxVolume, @DrawableRes int iconRes, @ColorRes int colorRes, int duration) {
            this.maxVolume = maxVolume;
            this.iconRes = iconRes;
            this.colorRes = colorRes;
            this.duration = duration;
        }
    }

    /**
     * Bounds must stay ascending for the first-match lookup: 0 is muted, 0.2 low, 0.5 changed and
     * 0.71 normal. The two lowest bands show for LENGTH_LONG.
     */
    public static final ImmutableList<VolumeLevel> PRESENTATIONS = ImmutableList.of(
            new VolumeLevel(0f, R.drawable.ic_toast_volume_muted, R.color.toast_volume_muted, Toast.LENGTH_LONG),
            new VolumeLevel(0.3f, R.drawable.ic_toast_volume_low, R.color.toast_volume_low, Toast.LENGTH_LONG),

            new VolumeLevel(0.7f, R.drawable.ic_toast_volume_changed, R.color.toast_volume_changed, Toast.LENGTH_SHORT),
            new VolumeLevel(1f, R.drawable.ic_toast_volume_normal, R.color.toast_volume_normal, Toast.LENGTH_SHORT)
    );

    public static VolumeLevel selectPresentation(float volume) {
        // With the last bound at 1, every volume from 0 to 1 matches an entry, so the throw below
        // is reached only by a volume no bound covers, such as one above 1.
        Assertions.checkArgument(volume >= 0f && volume <= 1f);

        for (VolumeLevel level : PRESENTATIONS) {
            if (volume <= level.maxVolume) {
                return level;
            }
        }

        throw new IllegalStateException("Failed to select proper presentation for volume: " + volume);
    }

    /**
     * @param context active context.
     * @param volume  volume level. Must be inside [0..1] range.
     * @return ready-to-present {@link Toast}.
     */
    public abstract Toast createToast(Context context, float volume);

    public static final class TextVolumeToast extends VolumeToastFactory {

        @Override
        public Toast createToast(Context context, float volume) {
            VolumeLevel presentation = selectPresentation(volume);

            // The percentage truncates, so 0.555 becomes 55%; the duration still comes from the
            // selected level.
            return Toast.makeText(context,
                    context.getString(R.string.iptv_notification_volume,
                            String.format(Locale.US, "%d%%", (int) (100 * volume))),
                    presentation.duration);
        }
    }

    public static final class CustomVolumeToast extends VolumeToastFactory {

        @Override
        public Toast createToast(Context context, float volume) {
            VolumeLevel p = selectPresentation(volume);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Objects.requireNonNull(inflater);
            // Inflated with no parent, so the layout root itself becomes the toast's view.
            View toastView = inflater.inflate(R.layout.toast_volume, null, false);
            ConstraintLayout root = (ConstraintLayout) toastView;

            // missingId tracks which lookup is under way, so the exception names the first child
            // view not found: the icon, then the title.
            int missingId = R.id.icon;
            ImageView icon = ViewBindings.findChildViewById(toastView, R.id.icon);
            if (icon != null) {
                missingId = R.id.title;
                TextView title = ViewBindings.findChildViewById(toastView, R.id.title);
                if (title != null) {
                    icon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, p.iconRes));
                    title.setText(String.format(Locale.US, "%d%%", (int) (100 * volume)));
                    title.setTextColor(context.getResources().getColor(p.colorRes));

                    Toast toast = new Toast(context);
                    // Anchored at the top start corner, 16 pixels down, and shown for the level's
                    // duration.
                    toast.setGravity(Gravity.START | Gravity.TOP, 0, 16);
                    toast.setDuration(p.duration);
                    toast.setView(root);
                    return toast;
                }
            }

            String resourceName = toastView.getResources().getResourceName(missingId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
    }
}
