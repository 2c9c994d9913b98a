package app.tvcontent;

import android.content.ContentValues;
import app.media.RecordingInfo;
import app.util.StringUtils;
import checks.Assertions;
import com.google.common.collect.ImmutableList;
import device.BuildFlags;

/**
 * Program row with its recording state: the Program columns, then the recording keys where the
 * build supports them. The one value class is ProgramFlagValue.
 */
public abstract class ProgramFlagBase extends Program implements RecordingInfo {
	public static final String[] COLUMNS;

	static {
		String[] programColumns = Program.projection;
		// RowMapper2 kind 15 reads the columns in this order. The recording column is there only
		// where MiscUtils.readRecordingState consumes it.
		ImmutableList.Builder builder = ImmutableList.builderWithExpectedSize(programColumns.length + 1);
		builder.add(programColumns);
		if (BuildFlags.SUPPORTS_RECORDING_PROHIBITED) {
			builder.add(RecordingInfo.RECORDING_KEYS);
		}
		COLUMNS = (String[]) builder.build().toArray(StringUtils.EMPTY_STRINGS);
	}

	/** The poster art uri; may be null. */
	public abstract String getContentId();

	@Override
	public final String getPosterArtUri() {
		return this.getContentId();
	}

	@Override
	public final ContentValues toContentValues() {
		// The capacity leaves out _id, which is never put.
		ContentValues cv = new ContentValues(COLUMNS.length - 1);
		super.fillContentValues(cv);
		if (BuildFlags.SUPPORTS_RECORDING_PROHIBITED) {
			cv.put(RecordingInfo.RECORDING_KEYS[0], isRecordingProhibited() ? 1 : 0);
		}
		return cv;
	}

	public static final class WatchNextProgramBuilder
			extends ProgramBuilder<WatchNextProgramBuilder, ProgramFlagBase>
			implements RecordingInfo.RecordingBuilder {
		public boolean recordingProhibited = false;

		public WatchNextProgramBuilder() {
		}

		@Override
		public final RecordingInfo.RecordingBuilder setRecordingProhibited(boolean prohibited) {
			// Same check as RecordingInfo.RecordingBuilderImpl.
			Assertions.checkArgument(BuildFlags.RECORDING_ALLOWED);
			recordingProhibited = prohibited;
			return this;
		}

		@Override
		public final ProgramFlagBase buildInternal() {
			return new ProgramFlagValue(recordingProhibited, id, startTimeUtcMillis, endTimeUtcMillis, channelId, title, shortDescription, longDescription, contentRatings, canonicalGenres, posterArtUri);
		}
	}
}
