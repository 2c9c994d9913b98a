package app.tvcontent;

import app.appcheck.DispatchAdapter;
import app.mapping.CursorMapper;
import app.mapping.ReadMapper;
import app.mapping.WriteMapper;
import app.media.TrackFormat;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import app.util.StringUtils;

/**
 * Media info of one program: its id followed by the TrackFormat keys. The one value class is
 * ProgramMediaInfoValue.
 */
public abstract class Program2 implements TrackFormat {
	public static final String[] COLUMNS;

	static {
		// RowMapper2 kind 18 reads the id first, then the track keys in this order.
		ImmutableList.Builder builder = ImmutableList.builderWithExpectedSize(1 + 3);
		builder.add("_id");
		builder.add(TrackFormat.SUPPORTED_KEYS);
		COLUMNS = (String[]) builder.build().toArray(StringUtils.EMPTY_STRINGS);
	}

	/**
	 * Program media info rows, read and written by RowMapper2 kinds 18 to 22 the way
	 * ChannelVideoFormat.view uses kinds 7 to 11. Below the static block, which assigns COLUMNS
	 * first.
	 */
	public static final TableDefinition<Program2> view = new TableDefinition<>(
			"ProgramMediaInfoView",
			Program2.class,
			COLUMNS,
			new CursorMapper<>(new RowMapper2(18)),
			ReadMapper.of(new RowMapper2(19)),
			WriteMapper.of(new RowMapper2(20)),
			new DispatchAdapter(12, new RowMapper2(21), new RowMapper2(22))
	);

	/** The program id; -1 for a manually created entry. */
	public abstract long getId();

	/** -1 when unknown. */
	public abstract int getWidth();

	/** -1 when unknown. */
	public abstract int getHeight();

	public abstract ImmutableSet<String> getAudioLanguages();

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
}
