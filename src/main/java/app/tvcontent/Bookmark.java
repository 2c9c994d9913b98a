package app.tvcontent;

import android.content.ContentValues;
import app.media.RecordingInfo;
import app.media.TrackFormat;
import app.mapping.CursorMapper;
import app.util.StringUtils;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import device.BuildFlags;
import work.impl.MiscUtils;

/**
 * Program row with its video size, audio languages and recording state: the Program columns, then
 * the TrackFormat keys, then the recording keys where the build supports them. The one value class
 * is ProgramFullValue.
 */
public abstract class Bookmark extends Program implements TrackFormat, RecordingInfo {
	public static final String[] COLUMNS;

	static {
		String[] programColumns = Program.projection;
		// RowMapper2 kind 26 reads the columns in this order. The recording column is there only
		// where MiscUtils.readRecordingState consumes it.
		ImmutableList.Builder builder = ImmutableList.builderWithExpectedSize(programColumns.length + 4);
		builder.add(programColumns);
		builder.add(TrackFormat.SUPPORTED_KEYS);
		if (BuildFlags.SUPPORTS_RECORDING_PROHIBITED) {
			builder.add(RecordingInfo.RECORDING_KEYS);
		}
		COLUMNS = (String[]) builder.build().toArray(StringUtils.EMPTY_STRINGS);
	}

	/**
	 * Reads program rows as bookmarks (RowMapper2 kind 26); read only. Below the static block, which
	 * assigns COLUMNS first.
	 */
	public static final TableDefinition TABLE =
			new TableDefinition<>("Bookmark", Bookmark.class, COLUMNS,
					new CursorMapper<>(new RowMapper2(26)), null, null, null);

	/** -1 when unknown. */
	public abstract int getWidth();

	/** -1 when unknown. */
	public abstract int getHeight();

	public abstract ImmutableSet<String> getAudioLanguages();

	/** The poster art uri; may be null. */
	public abstract String getContentId();

	@Override
	public final String getPosterArtUri() {
		return this.getContentId();
	}

	@Override
	public final int getVideoWidth() {
		return this.getWidth();
	}

	@Override
	public final int getVideoHeight() {
		return this.getHeight();
	}

	@Override
	public final ImmutableSet<String> getAudioLanguage() {
		return this.getAudioLanguages();
	}

	@Override
	public final ContentValues toContentValues() {
		// The capacity leaves out _id, which is never put.
		ContentValues cv = new ContentValues(COLUMNS.length - 1);
		super.fillContentValues(cv);
		MiscUtils.putVideoInfo(this, cv);
		if (BuildFlags.SUPPORTS_RECORDING_PROHIBITED) {
			cv.put(RecordingInfo.RECORDING_KEYS[0], isRecordingProhibited() ? 1 : 0);
		}
		return cv;
	}

	public static final class BookmarkBuilder
			extends ProgramBuilder<BookmarkBuilder, Bookmark> {
		public final TrackFormat.TrackFormatBuilder trackFormat;
		public final RecordingInfo.RecordingBuilderImpl recordingState;

		public BookmarkBuilder() {
			this.trackFormat = new TrackFormat.TrackFormatBuilder();
			this.recordingState = new RecordingInfo.RecordingBuilderImpl();
		}

		@Override
		public final Bookmark buildInternal() {
			TrackFormat.TrackFormatBuilder b = this.trackFormat;
			return new ProgramFullValue(b.videoWidth, b.videoHeight, b.audioLanguage, recordingState.recordingProhibited, id, startTimeUtcMillis, endTimeUtcMillis, channelId, title, shortDescription, longDescription, contentRatings, canonicalGenres, posterArtUri);
		}
	}
}
