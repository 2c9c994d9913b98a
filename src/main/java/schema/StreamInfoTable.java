package schema;

import tables.Table;

/**
 * A table of a channel's stored internal data: the root (stream details, catch-up, DRM) and the
 * stream details (src, user agent, referrer). Fields are read by vtable offset.
 */
public final class StreamInfoTable extends Table {
}
