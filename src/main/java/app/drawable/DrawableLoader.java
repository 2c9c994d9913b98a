package app.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import checks.Assertions;

import androidx.core.content.ContextCompat;

import androidx.core.content.res.ResourcesCompat;

import android.view.ContextThemeWrapper;

public final class DrawableLoader {
    /**
     * Volatile so every thread sees the change. The shown code only ever sets it to false, so
     * after one NoClassDefFoundError the first path is skipped for the rest of the process.
     */
    public static volatile boolean glideEnabled = true;

    /**
     * Loads a drawable.
     *
     * @param context         current context
     * @param loadingContext  context of which resources to use
     * @param resourceId      drawable resource id.
     * @param materialTintRes theme to load the drawable with, or null for the theme of loadingContext
     * @return the loaded drawable
     */
    public static Drawable loadDrawable(
            Context context,
            Context loadingContext,
            int resourceId,
            Resources.Theme materialTintRes) {

        if (glideEnabled) {
            try {
                // Wrapping applies the given theme; with no theme the drawable uses the loading
                // context's own.
                Context context2 = (materialTintRes == null)
                        ? loadingContext
                        : new ContextThemeWrapper(loadingContext, materialTintRes);
                return androidx.core.content.ContextCompat.getDrawable(context2, resourceId);
            } catch (NoClassDefFoundError e) {
                // the loader classes are unavailable, so this way is not tried again
                glideEnabled = false;
            } catch (IllegalStateException e) {
                // An IllegalStateException is rethrown unless the drawable belongs to another
                // package.
                if (!context.getPackageName().equals(loadingContext.getPackageName())) {
                    // the drawable comes from another package: load it directly
                    return ContextCompat.getDrawable(loadingContext, resourceId);
                }

                throw e;
            } catch (Resources.NotFoundException e) {
                // fall back to loading from the resources below
            }
        }

        // Reached when the first path is disabled or cannot find the resource.
        Resources.Theme theme =
                materialTintRes != null ? materialTintRes : loadingContext.getTheme();
        Resources resources = loadingContext.getResources();

        return ResourcesCompat.getDrawable(resources, resourceId, theme);
    }
}
