/*
 * Immutable AutoValue result of mapping one channel's entries: the channel id, the built programs
 * in entry order, and the overrides that were applied.
 */
package app.epg.pipeline;

import app.tvcontent.ProgramFlagBase;

import com.google.auto.value.AutoValue;

import epg.program.ProgramOverrides;

import com.google.common.collect.ImmutableList;

@AutoValue
public abstract class EpgProgramsTask {

    public abstract long channelId();

    public abstract ImmutableList<ProgramFlagBase> programs();

    public abstract ProgramOverrides overrides();
}
