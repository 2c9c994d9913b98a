/*
 * Two-column view of recordings, id and expiry time, whose TableDefinition reads cursor rows
 * through RowMapper kind 0 and passes no read, write or fallback mapper.
 */
package app.tvcontent;

import app.mapping.CursorMapper;

public abstract class RecordingExpirationView {
	public static final TableDefinition view;

	static {
		// Order matters: RowMapper kind 0 reads index 0 as the id and index 1 as the expiry.
		String[] columns = {"_id", "recording_expire_time_utc_millis"};
		view =
				new TableDefinition<>(
						"RecordingExpirationView",
						RecordingExpirationView.class,
						columns,
						new CursorMapper<>(
								new RowMapper(0)),
						null, null, null);
	}

	public abstract long getExpireTimeUtcMillis();

	public abstract long getId();
}
