package by.rennelor.iptv4atv.tvinput.tvcontract.configs;

import com.squareup.moshi.JsonClass;

/**
 * {@link android.media.tv.TvContract.Programs} table configurable options.
 */
@JsonClass(generateAdapter = true)
public abstract class ProgramsConfig {

    public static final ProgramsConfigImpl DEFAULT =
            ProgramsConfig.builderWithDefaults()
                    .build();

    public static ProgramsConfigImpl.Builder builderWithDefaults() {
        ProgramsConfigImpl.Builder builder = new ProgramsConfigImpl.Builder();
        // Defaults are the extreme long values, so the window is as wide as a long allows. Adding
        // a positive offset to Long.MAX_VALUE overflows to a negative number.
        builder.startOffsetMs = Long.MIN_VALUE;
        builder.initBits |= 1;
        builder.finishOffsetMs = Long.MAX_VALUE;
        builder.pruneWithChannels = true;
        builder.maxProgramAgeHours = 4;
        // Together with the bit set above, 1 | 2 | 4 | 8 = 15 marks startOffsetMs, finishOffsetMs,
        // pruneWithChannels and maxProgramAgeHours as set.
        builder.initBits |= 2 | 4 | 8;
        return builder;
    }

    /**
     * Programs update window start offset.
     */
    public abstract long getStartOffsetMs();

    /**
     * Programs update window finish offset.
     */
    public abstract long getFinishOffsetMs();

    /**
     * Whether programs are pruned together with channels.
     */
    public abstract boolean getPruneWithChannels();


    /**
     * Maximum program age, in hours.
     */
    public abstract int getMaxProgramAgeHours();

    public abstract ProgramsConfigImpl.Builder toBuilder();
}
