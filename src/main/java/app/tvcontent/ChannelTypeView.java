package app.tvcontent;

import mapping.RowMapper;

public final class ChannelTypeView {

    /**
     * This maps the single type column of each row to a String.
     */
    public static final TableDefinition descriptor = new TableDefinition<>(
            "type",
            String.class,
            new String[] {"type"},
            new RowMapper<>(new RowFunction(6)),
            null,
            null,
            null
    );
}
