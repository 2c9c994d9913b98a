package schema;

import tables.Table;

/**
 * A table that is one entry of a vector, such as an EPG source of the stored installation info.
 */
public final class EntryTable extends Table {
}
