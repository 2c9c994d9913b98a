/*
 * Value holder implementing ProgramOverrides. The constructor stores eight fields and rejects null
 * genre and language lists. equals, hashCode and toString are all derived from the same eight
 * fields.
 */
package epg.program;

import android.net.Uri;

import com.google.common.collect.ImmutableList;

public final class ProgramOverridesValue extends ProgramOverrides {

    /**
     * Offset in milliseconds that ProgramBuilder adds to programme start and end times.
     */
    public final long timeShiftMs;
    public final ImmutableList<String> genres;
    public final Uri posterArt;
    public final boolean useCategoriesAsGenres;
    public final boolean skipExistingProgramsCheck;
    public final long purgeProgramsBefore;
    public final ImmutableList<String> languagesPriorities;
    public final boolean isRecordingProhibited;

    @Override
    public final long getTimeShiftMs() {
        return timeShiftMs;
    }

    @Override
    public final ImmutableList<String> getGenres() {
        return genres;
    }

    @Override
    public final boolean isUseCategoriesAsGenres() {
        return useCategoriesAsGenres;
    }

    @Override
    public final Uri getPosterArt() {
        return posterArt;
    }

    @Override
    public final boolean isSkipExistingProgramsCheck() {
        return skipExistingProgramsCheck;
    }

    @Override
    public final long getPurgeProgramsBefore() {
        return purgeProgramsBefore;
    }

    @Override
    public final ImmutableList<String> getLanguagesPriorities() {
        return languagesPriorities;
    }

    @Override
    public final boolean isRecordingProhibited() {
        return isRecordingProhibited;
    }

    public ProgramOverridesValue(
            long timeShiftMs,
            ImmutableList<String> genres,
            Uri posterArt,
            boolean useCategoriesAsGenres,
            boolean skipExistingProgramsCheck,
            long purgeProgramsBefore,
            ImmutableList<String> languagesPriorities,
            boolean isRecordingProhibited) {
        this.timeShiftMs = timeShiftMs;
        // genres and languagesPriorities must be non-null and fail fast with NullPointerException;
        // posterArt is the only reference field that may be null.
        if (genres == null) {
            throw new NullPointerException("Null genres");
        }
        this.genres = genres;
        this.posterArt = posterArt;
        this.useCategoriesAsGenres = useCategoriesAsGenres;
        this.skipExistingProgramsCheck = skipExistingProgramsCheck;
        this.purgeProgramsBefore = purgeProgramsBefore;
        if (languagesPriorities == null) {
            throw new NullPointerException("Null languagesPriorities");
        }
        this.languagesPriorities = languagesPriorities;
        this.isRecordingProhibited = isRecordingProhibited;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any ProgramOverrides is accepted and compared through its getters, so another
        // implementation with the same values is equal. posterArt is the only field compared
        // null-safely.
        if (o instanceof ProgramOverrides) {
            ProgramOverrides that = (ProgramOverrides) o;
            return timeShiftMs == that.getTimeShiftMs()
                    && genres.equals(that.getGenres())
                    && (posterArt == null ? that.getPosterArt() == null : posterArt.equals(that.getPosterArt()))
                    && useCategoriesAsGenres == that.isUseCategoriesAsGenres()
                    && skipExistingProgramsCheck == that.isSkipExistingProgramsCheck()
                    && purgeProgramsBefore == that.getPurgeProgramsBefore()
                    && languagesPriorities.equals(that.getLanguagesPriorities())
                    && isRecordingProhibited == that.isRecordingProhibited();
        }
        // Objects that are not ProgramOverrides, null included, are never equal.
        return false;
    }

    @Override
    public final int hashCode() {
        // Each step multiplies by 1000003 and XORs in one field, in declaration order. Longs fold
        // their high and low halves, and booleans map to 1231 or 1237, as Long.hashCode and
        // Boolean.hashCode do. Starting from 1, a zero timeShiftMs leaves 1000003 after the first
        // step.
        int h = 1;
        h *= 1000003;
        h ^= (int) ((timeShiftMs >>> 32) ^ timeShiftMs);
        h *= 1000003;
        h ^= genres.hashCode();
        h *= 1000003;
        // A null posterArt hashes as 0, matching equals, which treats two nulls as equal.
        h ^= posterArt == null ? 0 : posterArt.hashCode();
        h *= 1000003;
        h ^= useCategoriesAsGenres ? 1231 : 1237;
        h *= 1000003;
        h ^= skipExistingProgramsCheck ? 1231 : 1237;
        h *= 1000003;
        h ^= (int) ((purgeProgramsBefore >>> 32) ^ purgeProgramsBefore);
        h *= 1000003;
        h ^= languagesPriorities.hashCode();
        h *= 1000003;
        h ^= isRecordingProhibited ? 1231 : 1237;
        return h;
    }

    @Override
    public final String toString() {
        // Lists every field in constructor order inside braces after the ProgramsOverrides prefix;
        // a null posterArt prints as "null".
        return new StringBuilder("ProgramsOverrides{timeShiftMs=").append(timeShiftMs)
                .append(", genres=").append(genres)
                .append(", posterArt=").append(posterArt)
                .append(", useCategoriesAsGenres=").append(useCategoriesAsGenres)
                .append(", skipExistingProgramsCheck=").append(skipExistingProgramsCheck)
                .append(", purgeProgramsBefore=").append(purgeProgramsBefore)
                .append(", languagesPriorities=").append(languagesPriorities)
                .append(", isRecordingProhibited=").append(isRecordingProhibited)
                .append("}")
                .toString();
    }
}
