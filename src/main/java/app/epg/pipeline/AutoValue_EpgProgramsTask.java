/*
 * Immutable EPG programs task of one channel, holding the channel id, its program list and the
 * overrides applied to them. The constructor rejects a null list or null overrides, so equals,
 * hashCode and toString use the fields without null checks. equals compares through the accessors
 * of any EpgProgramsTask, so another subclass with the same three values is equal.
 */
package app.epg.pipeline;

import app.tvcontent.ProgramFlagBase;

import epg.program.ProgramOverrides;

import com.google.common.collect.ImmutableList;

public final class AutoValue_EpgProgramsTask extends EpgProgramsTask {
    public final long channelId;
    public final ImmutableList<ProgramFlagBase> programs;
    public final ProgramOverrides overrides;

    public AutoValue_EpgProgramsTask(long channelId, ImmutableList<ProgramFlagBase> programs, ProgramOverrides overrides) {
        // An empty list passes; only null fails, and it fails here rather than later in equals or
        // hashCode.
        if (programs == null) {
            throw new NullPointerException("Null programs");
        }
        if (overrides == null) {
            throw new NullPointerException("Null overrides");
        }
        this.channelId = channelId;
        this.programs = programs;
        this.overrides = overrides;
    }

    @Override
    public long channelId() {
        return channelId;
    }

    @Override
    public ImmutableList<ProgramFlagBase> programs() {
        return programs;
    }

    @Override
    public ProgramOverrides overrides() {
        return overrides;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof EpgProgramsTask) {
            EpgProgramsTask that = (EpgProgramsTask) o;
            return this.channelId == that.channelId()
                    && this.programs.equals(that.programs())
                    && this.overrides.equals(that.overrides());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each value is folded in after multiplying by 1000003, so field order changes the result;
        // the long id is reduced to an int by XORing its high and low halves, so id -1 folds to 0.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= (int) ((channelId >>> 32) ^ channelId);
        h$ *= 1000003;
        h$ ^= programs.hashCode();
        h$ *= 1000003;
        h$ ^= overrides.hashCode();
        return h$;
    }

    @Override
    public String toString() {
        // Unlike the batch classes, this prints the whole program list, so the text grows with the
        // number of programs.
        return "EpgProgramsTask{"
                + "channelId=" + channelId + ", "
                + "programs=" + programs + ", "
                + "overrides=" + overrides
                + "}";
    }
}
