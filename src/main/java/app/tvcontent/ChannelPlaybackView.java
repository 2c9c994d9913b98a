/*
 * Declares the channel columns read at playback time: id, display name, locked state and the
 * internal data columns. Its descriptor reads them through a cursor mapper and has no read or
 * write mapper.
 */
package app.tvcontent;

import android.provider.BaseColumns;

import com.google.common.collect.ImmutableList;

import app.mapping.CursorMapper;

public abstract class ChannelPlaybackView {

    public static final String[] projection;

    static {
        // BaseColumns._ID is the standard "_id" column.
        projection = new ImmutableList.Builder<String>()
                .add(BaseColumns._ID)
                .add("display_name")
                .add("locked")
                .add(ChannelInternalData.COLUMNS)
                .build()
                .toArray(new String[0]);
    }

    public static final TableDefinition descriptor =
            new TableDefinition<>(
                    "ChannelPlaybackView",
                    ChannelPlaybackView.class,
                    projection,
                    new CursorMapper<>(new RowMapper2(1)),
                    null,
                    null,
                    null
            );

    public abstract long getId();

    public abstract String getDisplayName();

    public abstract boolean isLocked();

    public abstract ChannelInternalData getOptions();
}
