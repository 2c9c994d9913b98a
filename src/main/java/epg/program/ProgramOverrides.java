/*
 * Supplies per-channel adjustments that ProgramBuilder applies to each programme through abstract
 * getters, such as a time offset, extra genres, fallback poster art and recording prohibition.
 */
package epg.program;

import android.net.Uri;

import com.google.common.collect.ImmutableList;

/**
 * Keeps overridden values for underlying programs
 */
public abstract class ProgramOverrides {

    public abstract long getTimeShiftMs();

    public abstract ImmutableList<String> getGenres();

    public abstract boolean isUseCategoriesAsGenres();

    public abstract Uri getPosterArt();

    public abstract boolean isSkipExistingProgramsCheck();

    public abstract long getPurgeProgramsBefore();

    public abstract ImmutableList<String> getLanguagesPriorities();

    public abstract boolean isRecordingProhibited();
}
