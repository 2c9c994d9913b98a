/*
 * Immutable XMLTV programs task of one channel, holding the channel id, its programs and the
 * overrides for them. The constructor rejects a null list or null overrides; the id is a primitive
 * and needs no check. equals accepts any XmlTvProgramsTask with the same id, list and overrides,
 * and hashCode mixes the same three values, so equal tasks hash alike.
 */
package app.epg.pipeline;

import by.rennelor.epg.xmltv.XmlTvProgram;

import epg.program.ProgramOverrides;

import com.google.common.collect.ImmutableList;

/**
 * The value class of {@link XmlTvProgramsTask}; toString is the base class's.
 */
public final class XmlTvTask extends XmlTvProgramsTask {
    public final long channelId;
    public final ImmutableList<XmlTvProgram> programs;
    public final ProgramOverrides overrides;

    public XmlTvTask(long channelId, ImmutableList<XmlTvProgram> programs, ProgramOverrides overrides) {
        // An empty list passes; only null fails.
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
    public ImmutableList<XmlTvProgram> programs() {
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
        // Compares through the accessors, so another XmlTvProgramsTask subclass with equal values
        // is equal.
        if (o instanceof XmlTvProgramsTask) {
            XmlTvProgramsTask that = (XmlTvProgramsTask) o;
            return this.channelId == that.channelId()
                    && this.programs.equals(that.programs())
                    && this.overrides.equals(that.overrides());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The long id is reduced to an int by XORing its halves, so id -1 folds to 0; each value
        // is mixed after a multiply by 1000003.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= (int) ((channelId >>> 32) ^ channelId);
        h$ *= 1000003;
        h$ ^= programs.hashCode();
        h$ *= 1000003;
        h$ ^= overrides.hashCode();
        return h$;
    }
}
