/*
 * One mapping object whose behaviour is chosen by kind. Kind 0 turns a start-ordered list of
 * program entries for one channel into TV programs, where each program ends where the next entry
 * starts. Kind 1 turns an Observable of stream descriptors into a Flowable and concatenates each
 * descriptor's content through a kind 2 mapper. Kind 2 opens a single descriptor's stream. Any
 * other kind folds a flowable into an M3U header. Through apply(Flowable), the same instance also
 * works as a converter for Flowable.to.
 */
package app.epg.pipeline;

import android.text.TextUtils;

import app.epg.ProgramEntry;

import app.files.StreamDescriptor;

import app.playback3.LogErrorsFunction;

import app.tvcontent.ProgramFlagBase;

import app.ui.callbacks.ChannelFunction;

import app.util.StringUtils;

import by.rennelor.playlist.m3u.M3uHeader;

import device.BuildFlags;

import epg.program.ProgramOverrides;

import java.util.List;
import java.util.TimeZone;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableConverter;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;

import org.slf4j.Logger;


import streams.StreamDescriptorFunctions;


public final class EpgMapper implements Function, FlowableConverter {
    /**
     * Selects the branch taken in apply; it is fixed at construction.
     */
    public final int kind;
    public final Logger logger;

    public EpgMapper(Logger logger, int kind) {
        this.kind = kind;
        this.logger = logger;
    }

    @Override
    public Object apply(Object obj) {
        switch (kind) {
            case 0: {
                // each entry lasts until the next one starts, so the last entry only closes its predecessor
                final ProgramEntriesTask task = (ProgramEntriesTask) obj;
                final long channelId = task.channelId();
                final List<ProgramEntry> xmlTvPrograms = task.programs();
                // An empty list fails with IllegalArgumentException. A single entry passes the
                // check but yields an empty program list, because the loop needs a successor.
                Preconditions.checkArgument(!xmlTvPrograms.isEmpty());
                final ProgramOverrides overrides = task.overrides();

                int errors = 0;

                // The size is one less than the number of entries, because the last entry only
                // supplies its predecessor's end time.
                ImmutableList.Builder<ProgramFlagBase> builder = ImmutableList.builderWithExpectedSize(xmlTvPrograms.size() - 1);

                for (int i = 0; i < xmlTvPrograms.size() - 1; ++i) {

                    final ProgramEntry xmlTvProgram1 = xmlTvPrograms.get(i);
                    final ProgramEntry xmlTvProgram2 = xmlTvPrograms.get(i + 1);

                    ProgramFlagBase program = null;
                    // Entries with an empty title produce no program and are counted as errors,
                    // and their time slot is skipped.
                    if (!TextUtils.isEmpty(xmlTvProgram1.getTitle())) {
                        final String[] capabilities = ProgramFlagBase.COLUMNS;
                        final ProgramFlagBase.WatchNextProgramBuilder programBuilder = new ProgramFlagBase.WatchNextProgramBuilder();

                        final long timeShiftMs = overrides.getTimeShiftMs();
                        // Uses the default zone's raw offset, without daylight saving, negated. In
                        // a +3 h zone with no override shift, 10,800,000 ms is subtracted from
                        // both start and end.
                        final long utcOffsetMs = -TimeZone.getDefault().getRawOffset();

                        // Starts must not decrease; equal starts give a zero-length program. The
                        // check only runs for entries that have a title.
                        Preconditions.checkArgument(xmlTvProgram1.getStartTimeMs() <= xmlTvProgram2.getStartTimeMs(),
                                "channelId=%d, start1=%d, start2=%d", channelId, xmlTvProgram1.getStartTimeMs(), xmlTvProgram2.getStartTimeMs());

                        final ImmutableList<String> genres = overrides.getGenres();
                        programBuilder.channelId = channelId;
                        programBuilder.startTimeUtcMillis = xmlTvProgram1.getStartTimeMs() + utcOffsetMs + timeShiftMs;
                        programBuilder.endTimeUtcMillis = xmlTvProgram2.getStartTimeMs() + utcOffsetMs + timeShiftMs;
                        programBuilder.canonicalGenres = genres;
                        // The recording-prohibited flag is copied only in debug builds.
                        if (BuildFlags.DEBUG) {
                            programBuilder.recordingProhibited = overrides.isRecordingProhibited();
                        }

                        String title = xmlTvProgram1.getTitle();
                        final String description;
                        // Titles of up to 64 characters are kept whole, with no description.
                        if (title.length() <= 64) {
                            description = null;
                        } else {
                            // let's divide title by dot symbol
                            int end = title.length() >= 64 ? 64 : title.length();
                            // Looks for the last unquoted dot among the first 64 characters.
                            end = StringUtils.lastIndexOfUnquoted('.', 0, end, title);
                            if (end == -1) {
                                // With no dot, the title stays whole and the full text is also
                                // used as the description.
                                description = title;
                            } else {
                                // The dot stays in the title. Example: for a long "News. Weather
                                // and sport…", the title becomes "News." and the description
                                // becomes "Weather and sport…".
                                end++;
                                final String head = title.substring(0, end);
                                description = title.substring(head.length()).trim();
                                title = head;
                            }
                        }

                        programBuilder.title = title;
                        // The short description is cut to 256 characters with an ellipsis; a null
                        // description stays null.
                        programBuilder.shortDescription = org.apache.commons.lang3.StringUtils.abbreviate(description, 256);

                        // A long description is set only when the short one had to be cut.
                        if (description == null || description.length() <= 256) {
                            programBuilder.longDescription = null;
                        } else {
                            programBuilder.longDescription = description;
                        }

                        program = (ProgramFlagBase) programBuilder.build();
                    }

                    if (program != null) {
                        builder.add(program);
                    } else {
                        errors++;
                    }
                }

                if (errors > 0) {
                    logger.warn(
                            "Failed to create {} epg programs for the channel: {}", errors, channelId);
                }

                // The result keeps the channel id and the same overrides, with programs in entry
                // order.
                return new AutoValue_EpgProgramsTask(channelId, builder.build(), task.overrides());
            }
            case 1:
                // BUFFER holds every descriptor until it is requested. concatMap handles one
                // descriptor at a time, in arrival order.
                return ((Observable) obj).toFlowable(BackpressureStrategy.BUFFER).concatMap(new EpgMapper(logger, 2));
            case 2: {
                final StreamDescriptor desc = (StreamDescriptor) obj;
                final Single stream = desc.getStream();
                final StreamDescriptorFunctions handler = new StreamDescriptorFunctions(14, logger, desc);
                // The single stream is expanded into a flowable by the handler.
                return stream.flatMapPublisher(handler);
            }
            default: {
                final Flowable descriptors = (Flowable) obj;
                final ChannelFunction channelFunction = new ChannelFunction(19);
                // Items are taken only until the predicate first rejects one. They are then folded
                // into a new header builder, with errors routed through LogErrorsFunction. The
                // final builder is then mapped.
                final Flowable converted = descriptors.takeWhile(channelFunction);
                final M3uHeader.HeaderBuilder headerBuilder = new M3uHeader.HeaderBuilder();
                final LogErrorsFunction logErrors = new LogErrorsFunction(logger);
                final Single reduced = converted.reduce(headerBuilder, logErrors);
                final RxStepMapper mapper = new RxStepMapper(25);
                return reduced.map(mapper);
            }
        }
    }

    /**
     * As a converter ({@code flowable.to(...)}) the flowable is handed to {@link #apply(Object)}.
     */
    @Override
    public Object apply(Flowable upstream) {
        return apply((Object) upstream);
    }
}
