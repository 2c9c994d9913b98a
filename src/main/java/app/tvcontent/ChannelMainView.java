/*
 * Maps the main channel row. A projection and table descriptor handle reading, and fillValues
 * writes the type, version number, display number and name, the internal data columns and, where
 * supported, an internal flag column. The flag column is added to the projection only when its
 * name is non-null, and fillValues writes it under the same build flag, so reads and writes cover
 * the same set of columns.
 */
package app.tvcontent;

import android.content.ContentValues;
import android.text.TextUtils;

import app.util.StringUtils;

import checks.Assertions;

import com.google.common.collect.ImmutableList;

import device.BuildFlags;

import app.mapping.CursorMapper;

public abstract class ChannelMainView extends TypedRow {

    public static final String[] projection;

    // Internal flag column, null where the flag is not supported.
    public static final String internalProviderFlag =
            BuildFlags.HAS_INTERNAL_PROVIDER_FLAGS ? "internal_provider_flag1" : null;

    static {
        ImmutableList.Builder<String> builder = new ImmutableList.Builder<String>()
                .add(TypedRow.PROJECTION)
                .add(new String[] {
                        "version_number",
                        "display_number",
                        "display_name"
                })
                .add(ChannelInternalData.COLUMNS);
        // Where the flag is unsupported the column name is null and is left out, so the projection
        // never holds a null entry.
        if (internalProviderFlag != null) {
            builder.add(internalProviderFlag);
        }
        projection = builder
                .build()
                .toArray(StringUtils.EMPTY_STRINGS);
    }

    public static final TableDefinition descriptor = new TableDefinition<>(
            "ChannelMainView",
            ChannelMainView.class,
            projection,
            new CursorMapper<>(new RowMapper2(0)),
            null,
            null,
            null
    );

    public abstract int getVersionNumber();

    public abstract String getDisplayNumber();

    public abstract String getDisplayName();

    public abstract ChannelInternalData getOptions();

    public abstract Integer getInternalFlag();

    public abstract ChannelProgram.Builder getAppLinkBuilder();

    public final void fillValues(ContentValues values) {
        values.put("type", getType());
        int versionNumber = getVersionNumber();
        // -1 marks a missing fingerprint
        Assertions.verify("Fingerprint is missing", versionNumber != -1);
        values.put("version_number", versionNumber);

        // An empty display number is stored as null, so "" and null read back alike.
        String number = TextUtils.isEmpty(getDisplayNumber()) ? null : getDisplayNumber();
        values.put("display_number", number);
        values.put("display_name", getDisplayName());

        // The internal data object writes its own columns into the same values.
        getOptions().writeToValues(values);

        if (BuildFlags.HAS_INTERNAL_PROVIDER_FLAGS) {
            // write custom flag
            values.put(internalProviderFlag, getInternalFlag());
        }
    }

    public interface Builder extends TypedRow.RowBuilder<Builder> {

        ChannelProgram.Builder setType(String val);

        ChannelProgram.Builder setVersionNumber(int versionNumber);

        ChannelProgram build();
    }
}
