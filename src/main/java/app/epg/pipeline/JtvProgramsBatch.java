package app.epg.pipeline;

import app.epg.ProgramEntry;

import com.google.common.collect.ImmutableList;

/**
 * The programs of one JTV guide, sorted by start: the guide's channel name (the base name of its
 * index file, lower-cased) with its entries, each of which ends where the next one starts.
 */
public final class JtvProgramsBatch extends ProgramsBatch {

    public final String name;
    public final ImmutableList<ProgramEntry> programs;

    public JtvProgramsBatch(JtvEntryBase entry, ImmutableList<ProgramEntry> programs) {
        // Lower-cased, as the channel matcher looks names up (IndexedChannelMatcher kind 10).
        this.name = entry.name().toLowerCase();
        this.programs = programs;
    }

    @Override
    public String name() {
        return name;
    }

    public ImmutableList<ProgramEntry> programs() {
        return programs;
    }

    @Override
    public String toString() {
        return "JtvProgramsBatch{name=" + name + ", programs=" + programs.size() + "}";
    }
}
