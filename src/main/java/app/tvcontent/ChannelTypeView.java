/*
 * Holds a descriptor that reads the single type column as a String through a cursor mapper.
 */
package app.tvcontent;

import app.mapping.CursorMapper;

public final class ChannelTypeView {

    public static final TableDefinition descriptor = new TableDefinition<>(
            "type",
            String.class,
            new String[] {"type"},
            new CursorMapper<>(new RowMapper2(6)),
            null,
            null,
            null
    );
}
