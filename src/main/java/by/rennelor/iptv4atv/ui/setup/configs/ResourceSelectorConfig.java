package by.rennelor.iptv4atv.ui.setup.configs;

import work.impl.MiscUtils;

import android.os.Parcelable;

import device.BuildFlags;

import com.google.common.collect.ImmutableList;

import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = true)
public abstract class ResourceSelectorConfig implements Parcelable {

    /**
     * Picker modes, in order.
     */
    public abstract ImmutableList<PickerMode> modes();

    /**
     * Whether a resource selected from the picker is converted to a file:// URI.
     */
    public abstract boolean convertToFileUri();

    /**
     * Whether a copy of the content selected by the picker is stored.
     */
    public abstract boolean storeContentCopy();

    @JsonClass(generateAdapter = false)
    public enum PickerMode {
        SAF,
        GET_CONTENT,
        GET_CONTENT_WITH_CHOOSER,
        EMBEDDED,
    }

    /**
     * Also used as the default for {@link #convertToFileUri()}.
     */
    public static final boolean USE_EMBEDDED_PICKER = BuildFlags.USE_EMBEDDED_PICKER;

    /**
     * One-element default list: EMBEDDED when the build flag is set, otherwise GET_CONTENT.
     */
    public static final ImmutableList DEFAULT_MODES = USE_EMBEDDED_PICKER
            ? ImmutableList.of(PickerMode.EMBEDDED)
            : ImmutableList.of(PickerMode.GET_CONTENT);

    public static final PickerModesParcelableSetupConfig DEFAULT;

    static {
        if (DEFAULT_MODES == null) {
            throw new NullPointerException("Null modes");
        }
        // Both bits are always set here, so the missing-properties branch never runs. DEFAULT gets
        // the default modes, convertToFileUri equal to the flag, and storeContentCopy true.
        byte setMask = (byte) ((byte) (0 | 1) | 2);
        if (setMask != 3) {
            StringBuilder missing = new StringBuilder();
            if ((setMask & 1) == 0) {
                missing.append(" convertToFileUri");
            }
            if ((setMask & 2) == 0) {
                missing.append(" storeContentCopy");
            }
            throw new IllegalStateException(MiscUtils.concat("Missing required properties:", missing));
        }
        DEFAULT = new PickerModesParcelableSetupConfig(DEFAULT_MODES, USE_EMBEDDED_PICKER, true);
    }
}
