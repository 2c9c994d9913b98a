/*
 * Defines the ChannelVideoFormatView table with its _id and video_format columns, and converts a
 * record into values ready for writing.
 */
package app.tvcontent;

import android.content.ContentValues;

import app.appcheck.DispatchAdapter;
import app.mapping.CursorMapper;
import app.mapping.ReadMapper;
import app.mapping.WriteMapper;

public abstract class ChannelVideoFormat {

    public static final TableDefinition<ChannelVideoFormat> view = new TableDefinition<>(
            "ChannelVideoFormatView",
            ChannelVideoFormat.class,
            new String[]{
                    "_id",
                    "video_format"
            },
            new CursorMapper<>(new RowMapper2(7)),
            ReadMapper.of(new RowMapper2(8)),
            WriteMapper.of(new RowMapper2(9)),
            new DispatchAdapter(12, new RowMapper2(10), new RowMapper2(11))
    );

    public abstract long getId();

    public abstract String getVideoFormat();

    /**
     * Only video_format is written and _id is left out, so the values hold a single entry, which
     * may be null if the record has no format.
     */
    public static ContentValues toContentValues(ChannelVideoFormat record) {
        ContentValues result = new ContentValues(1);
        result.put(
                "video_format",
                record.getVideoFormat()
        );
        return result;
    }
}
