package app.tvcontent;

import android.content.ContentValues;

public abstract class ChannelVideoFormat {

    public static final TableDefinition<ChannelVideoFormat> view = new TableDefinition<>(
            "ChannelVideoFormatView",
            ChannelVideoFormat.class,
            new String[]{
                    "_id",
                    "video_format"
            },
            new p6.a_2<>(new TableLambda(7)),
            p6.c_2.x0(new TableLambda(8)),
            p6.f_2.x0(new TableLambda(9)),
            new ae.l_2(12, new TableLambda(10), new TableLambda(11))
    );

    public abstract long getId();

    public abstract String getVideoFormat();

    /**
     * Only video_format is put. The _id column of the view is never written, so the map holds
     * exactly one entry, matching its capacity of 1.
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
