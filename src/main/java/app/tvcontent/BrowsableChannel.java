package app.tvcontent;

import android.content.ContentValues;
import app.mapping.CursorMapper;
import app.mapping.ReadMapper;
import app.mapping.WriteMapper;
import app.media.TrackFormat;
import app.util.StringUtils;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import work.impl.MiscUtils;

/**
 * Program row with its video size and audio languages: the Program columns followed by the
 * TrackFormat keys. The one value class is ProgramDetailValue.
 */
public abstract class BrowsableChannel extends Program implements TrackFormat {
	public static final String[] COLUMNS;
	public static final TableDefinition<BrowsableChannel> DEFAULT;

	static {
		String[] programColumns = Program.projection;
		// COLUMNS keeps this order: program columns, then track keys. RowMapper2 kind 23 reads them
		// in this order.
		ImmutableList.Builder builder = ImmutableList.builderWithExpectedSize(programColumns.length + 3);
		builder.add(programColumns);
		builder.add(TrackFormat.SUPPORTED_KEYS);
		COLUMNS = (String[]) builder.build().toArray(StringUtils.EMPTY_STRINGS);
		DEFAULT = new TableDefinition<>(
				"Program", BrowsableChannel.class, COLUMNS,
				new CursorMapper<>(
						new RowMapper2(23)),
				ReadMapper.of(
						new RowMapper2(24)),
				WriteMapper.of(
						new RowMapper2(25)),
				null);
	}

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
		return cv;
	}

	public static final class BrowsableChannelBuilder
			extends ProgramBuilder<BrowsableChannelBuilder, BrowsableChannel> {
		public final TrackFormat.TrackFormatBuilder trackFormat;

		public BrowsableChannelBuilder() {
			this.trackFormat = new TrackFormat.TrackFormatBuilder();
		}

		@Override
		public final BrowsableChannel buildInternal() {
			TrackFormat.TrackFormatBuilder b = this.trackFormat;
			return new ProgramDetailValue(b.videoWidth, b.videoHeight, b.audioLanguage, id, startTimeUtcMillis, endTimeUtcMillis, channelId, title, shortDescription, longDescription, contentRatings, canonicalGenres, posterArtUri);
		}
	}
}
