/*
 * Checks that both setup config types decode from JSON with a Moshi built from the same adapter
 * factories the app's converter uses. An empty object decodes to the type's DEFAULT, a given key
 * sets only its own field, and an unknown key is ignored. Each config also goes through a real
 * Parcel and comes back equal. Reading back uses the interface class's loader and casts to the
 * interface type.
 */
package by.rennelor.iptv4atv.ui.setup.configs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import app.json.ClassAdapterFactory;
import app.json.PrimitiveAdapterFactory;
import app.json.StandardAdapters;

import by.rennelor.iptv4atv.ui.setup.configs.ResourceSelectorConfig.PickerMode;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.squareup.moshi.Moshi;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;

/**
 * The setup gateway reads cfg_setup and hands it on in a parcel; the playlist and
 * EPG pickers read cfg_resource_selector, whose value also travels in a parcel.
 */
@RunWith(HostTestRunner.class)
public class SetupConfigsTest {

    // The adapters the app's converter registers.
    private final Moshi moshi = new Moshi.Builder()
            .add(new ClassAdapterFactory(ImmutableList.class,
                    list -> ImmutableList.copyOf((List<?>) list), list -> list))
            .add(StandardAdapters.INSTANCE)
            .add(new ClassAdapterFactory(ImmutableSet.class,
                    list -> ImmutableSet.copyOf((List<?>) list), set -> ((ImmutableSet<?>) set).asList()))
            .add(new PrimitiveAdapterFactory(0))
            .add(new PrimitiveAdapterFactory(2))
            .build();

    @Test
    public void setupConfigValuesLandInTheirFieldsAndAbsentOnesKeepTheDefaults() throws Exception {
        // With no keys present, every field keeps its default, so the result equals DEFAULT as a
        // whole.
        assertEquals(SetupConfig.DEFAULT, moshi.adapter(SetupConfig.class).fromJson("{}"));

        // "newer" matches no field; the parse must still succeed and leave the other fields as
        // given.
        SetupConfig config = moshi.adapter(SetupConfig.class).fromJson("{\"requireInputsSelector\": \"NEVER\","
                + " \"tvAppsIgnore\": [\"com.example.tv\"], \"fallbackToDirectSetup\": true, \"newer\": 1}");

        assertEquals(SetupConfig.Requirements.NEVER, config.requireInputsSelector());
        // forceLiveChannelsTvApp is absent from this JSON, so it keeps DEFAULT_FORCE_REASON.
        assertEquals(SetupConfig.DEFAULT_FORCE_REASON, config.forceLiveChannelsTvApp());
        assertEquals(ImmutableSet.of("com.example.tv"), config.tvAppsIgnore());
        assertTrue(config.fallbackToDirectSetup());
    }

    @Test
    public void nullForASetupValueIsRejected() {
        // The gateway falls back to SetupConfig.DEFAULT on this error.
        assertThrows(NullPointerException.class,
                () -> moshi.adapter(SetupConfig.class).fromJson("{\"forceLiveChannelsTvApp\": null}"));
    }

    @Test
    public void setupConfigSurvivesTheParcel() {
        // Non-default values are used for every field, so a field lost in the parcel would show up
        // as a default and fail the equality check.
        ParcelableSetupConfig config = new ParcelableSetupConfig(SetupConfig.Requirements.ALWAYS,
                SetupConfig.LiveChannelsForceReason.TV_APP_IS_BUGGY, ImmutableSet.of("a.tv", "b.tv"), true);

        SetupConfig read = roundTrip(config, SetupConfig.class);

        // Equality compares the value read back from the parcel with the object that was written.
        assertEquals(config, read);
        assertEquals(SetupConfig.LiveChannelsForceReason.TV_APP_IS_BUGGY, read.forceLiveChannelsTvApp());
        assertTrue(read.fallbackToDirectSetup());
    }

    @Test
    public void pickerConfigValuesLandInTheirFieldsAndAbsentOnesKeepTheDefaults() throws Exception {
        assertEquals(ResourceSelectorConfig.DEFAULT, moshi.adapter(ResourceSelectorConfig.class).fromJson("{}"));

        ResourceSelectorConfig config = moshi.adapter(ResourceSelectorConfig.class)
                .fromJson("{\"modes\": [\"SAF\", \"GET_CONTENT\"], \"storeContentCopy\": false}");

        assertEquals(ImmutableList.of(PickerMode.SAF, PickerMode.GET_CONTENT), config.modes());
        // convertToFileUri is absent, so it keeps USE_EMBEDDED_PICKER.
        assertEquals(ResourceSelectorConfig.USE_EMBEDDED_PICKER, config.convertToFileUri());
        assertFalse(config.storeContentCopy());
    }

    @Test
    public void pickerConfigSurvivesTheParcelWithEachFlagInItsPlace() {
        // The two booleans are always set opposite to each other. If the parcel wrote or read them
        // in swapped places, both later checks would fail for both loop values.
        for (boolean convertToFileUri : new boolean[]{true, false}) {
            PickerModesParcelableSetupConfig config = new PickerModesParcelableSetupConfig(
                    ImmutableList.of(PickerMode.EMBEDDED, PickerMode.GET_CONTENT_WITH_CHOOSER),
                    convertToFileUri, !convertToFileUri);

            ResourceSelectorConfig read = roundTrip(config, ResourceSelectorConfig.class);

            assertEquals(config.modes(), read.modes());
            assertEquals(convertToFileUri, read.convertToFileUri());
            assertEquals(!convertToFileUri, read.storeContentCopy());
        }
    }

    /**
     * writeParcelable stores the class name before the contents, so readParcelable can find the
     * creator through the given class loader. setDataPosition(0) rewinds the parcel first; without
     * it the read would start past the written data. The parcel is recycled in finally, even when
     * the cast throws ClassCastException.
     */
    private static <T> T roundTrip(Parcelable value, Class<T> type) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(value, 0);
            parcel.setDataPosition(0);
            return type.cast(parcel.readParcelable(type.getClassLoader()));
        } finally {
            parcel.recycle();
        }
    }
}
