/*
 * Function whose behavior is picked by the constructor's kind. Kind 0 turns a cursor row into a
 * RecordingExpirationView2, and any other kind returns its input cast to ContentValues.
 */
package app.tvcontent;

import android.content.ContentValues;
import android.database.Cursor;
import io.reactivex.rxjava3.functions.Function;

public final class RowMapper implements Function {
	public final int kind;

	public RowMapper(int i) {
		this.kind = i;
	}

	@Override
	public final Object apply(Object o) {
		switch (this.kind) {
		case 0: {
			// Row of (_id, recording_expire_time_utc_millis); a null expiry becomes -1
			Cursor cursor = (Cursor) o;
			long id = cursor.getLong(0);
			long expire = cursor.isNull(1) ? -1 : cursor.getLong(1);
			return new RecordingExpirationView2(id, expire);
		}

		default:
			return (ContentValues) o;
		}
	}
}
