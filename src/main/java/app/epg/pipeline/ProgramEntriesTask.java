package app.epg.pipeline;

import app.epg.ProgramEntry;

import epg.program.ProgramOverrides;

import java.util.List;

/**
 * Programs of one channel given as entries with a title and a start time only (JTV guides): each
 * entry ends where the next one starts.
 */
public abstract class ProgramEntriesTask {

    public abstract long channelId();

    public abstract List<ProgramEntry> programs();

    public abstract ProgramOverrides overrides();
}
