/*
 * Abstract recording row that extends Program with track-format data, an input id, a type flag, an
 * expiry time and an auto-added time, and describes the table it is stored in. The static block
 * fixes the column list and builds the TableDefinition from it. toContentValues turns a recording
 * into a row, isSameContent compares content, and the nested Builder creates recordings from loose
 * fields, an existing recording or a Bookmark. -1 marks an unset expiry, auto-added time or type
 * flag throughout.
 */
package app.tvcontent;

import android.content.ContentValues;
import checks.Assertions;
import app.mapping.CursorMapper;
import app.mapping.ReadMapper;
import app.mapping.WriteMapper;
import app.media.TrackFormat;
import app.text.MessageFormatter;
import app.util.StringUtils;
import com.google.common.collect.ImmutableList;
import work.impl.MiscUtils;

public abstract class RecordingBase extends Program implements TrackFormat {
	public static final String[] COLUMNS;
	public static final TableDefinition DEFINITION;

	static {
		// These recording columns come after Program's projection and the track-format keys, so
		// the column order is program columns, then track keys, then these three.
		String[] cols = {"internal_provider_flag3", "recording_expire_time_utc_millis", "internal_provider_flag4"};
		String[] programColumns = Program.projection;
		// The expected size is only a capacity hint for the builder; the list holds whatever is
		// added.
		ImmutableList.Builder builder = ImmutableList.builderWithExpectedSize(programColumns.length + 3 + 3);
		builder.add(programColumns);
		builder.add(TrackFormat.SUPPORTED_KEYS);
		builder.add(cols);
		COLUMNS = (String[]) builder.build().toArray(StringUtils.EMPTY_STRINGS);
		Class recordClass = RecordingBase.class;
		// Cursor, read and write mapping each use a RowMapper2 selected by its constructor
		// argument. No fallback mapper is passed, so TableDefinition supplies its default.
		DEFINITION = new TableDefinition<>(
				"Recording", recordClass, COLUMNS,
				new CursorMapper<>(
						new RowMapper2(27)),
				ReadMapper.of(
						new RowMapper2(28)),
				WriteMapper.of(
						new RowMapper2(29)),
				null);
	}

	/**
	 * The same definition under the names the recording readers and writers use.
	 */
	public static final TableDefinition MAPPER = DEFINITION;
	public static final TableDefinition TABLE = DEFINITION;

	public abstract String getInputId();

	public abstract int getInternalProviderFlag3();

	public abstract long getExpireTimeUtcMillis();

	/**
	 * true exactly when an auto-added time was recorded, meaning the value is not the -1 sentinel.
	 */
	public final boolean isAutoAdded() {
		return this.getAddedAutoMillis() != -1;
	}

	public abstract long getAddedAutoMillis();

	/**
	 * Matches on identity first. Otherwise the other object must be a RecordingBase, match at the
	 * Program level, have equal video info per MiscUtils, and have the same type flag and expiry;
	 * inputId and the auto-added time are not compared.
	 */
	@Override
	public final boolean isSameContent(Program program) {
		return this == program
				|| program instanceof RecordingBase
				&& super.isSameContent(program)
				&& MiscUtils.isVideoInfoEqual(this, (RecordingBase) program)
				&& this.getInternalProviderFlag3() == ((RecordingBase) program).getInternalProviderFlag3()
				&& this.getExpireTimeUtcMillis() == ((RecordingBase) program).getExpireTimeUtcMillis();
	}

	@Override
	public final ContentValues toContentValues() {
		// The capacity is a sizing hint; ContentValues grows if more keys are put.
		ContentValues cv = new ContentValues(COLUMNS.length - 1);
		super.fillContentValues(cv);
		MiscUtils.putVideoInfo(this, cv);
		String inputId = this.getInputId();
		// inputId must be non-null before it is written to the input_id column.
		Assertions.checkNotNull(inputId);
		cv.put("input_id", inputId);
		cv.put("internal_provider_flag3", this.getInternalProviderFlag3());
		// Duration is derived from the schedule: start 1000 and end 61000 give 60000.
		cv.put("recording_duration_millis", this.getEndTimeUtcMillis() - this.getStartTimeUtcMillis());
		long v = this.getExpireTimeUtcMillis();
		// The -1 sentinel is written as null, so an unset expiry stores no value, while 5000 is
		// stored as 5000.
		cv.put("recording_expire_time_utc_millis", v == -1 ? null : v);
		v = this.getAddedAutoMillis();
		cv.put("internal_provider_flag4", v == -1 ? null : v);
		cv.put("recording_data_uri", "");
		return cv;
	}

	@Override
	public final String toString() {
		long expire = this.getExpireTimeUtcMillis();
		long added = this.getAddedAutoMillis();
		StringBuilder sb =
				new StringBuilder("Recording{")
						.append(super.toString())
						.append(MiscUtils.describeVideoInfo(this))
						.append("type=catchup, ");
		// The type flag is passed to Assertions.checkValidFlag before the optional parts are
		// appended.
		Assertions.checkValidFlag(this.getInternalProviderFlag3());
		// The expireMs and addedAutoMs parts appear only when their values are not -1.
		return MiscUtils.appendAndBuild(
				sb.append(expire == -1 ? "" : "expireMs=".concat(expire + ", ")),
				added != -1 ? MessageFormatter.format("addedAutoMs=", added) : "",
				"}");
	}

	/**
	 * Collects fields for a recording. The type flag, expiry and auto-added time start at -1,
	 * meaning unset, and the video width, height and audio languages come from providerBuilder.
	 */
	public static final class Builder extends ProgramBuilder<Builder, Program> {
		public int internalProviderFlag3 = -1;
		public long expireTimeUtcMillis = -1;
		public long addedAutoMillis = -1;
		public final TrackFormat.TrackFormatBuilder providerBuilder;
		public String inputId;

		public Builder() {
			this.providerBuilder = new TrackFormat.TrackFormatBuilder();
		}

		@Override
		public final Program buildInternal() {
			// Building fails with "type is missing" until internalProviderFlag3 is set to
			// something other than -1. The expiry and auto-added time may stay -1.
			Assertions.checkArgument("type is missing", this.internalProviderFlag3 != -1);
			TrackFormat.TrackFormatBuilder b = this.providerBuilder;
			return new ProgramDetailsValue(b.videoWidth, b.videoHeight, b.audioLanguage, startTimeUtcMillis, endTimeUtcMillis, id, channelId, title, shortDescription, longDescription, contentRatings, canonicalGenres, posterArtUri, inputId, internalProviderFlag3, expireTimeUtcMillis, addedAutoMillis);
		}

		/**
		 * Copies every recording-specific value, and the track format, from an existing recording.
		 */
		public Builder(RecordingBase recording) {
			super(recording);
			this.inputId = recording.getInputId();
			this.internalProviderFlag3 = recording.getInternalProviderFlag3();
			this.expireTimeUtcMillis = recording.getExpireTimeUtcMillis();
			this.addedAutoMillis = recording.getAddedAutoMillis();
			this.providerBuilder = new TrackFormat.TrackFormatBuilder(recording);
		}

		/**
		 * Only base program fields and the track format are copied. The type flag stays -1 and
		 * inputId stays null, so the flag must be set before building.
		 */
		public Builder(Bookmark bookmark) {
			super(bookmark);
			this.providerBuilder = new TrackFormat.TrackFormatBuilder(bookmark);
		}
	}
}
