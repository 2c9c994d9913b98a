/*
 * Maps one input value to one output value for RxJava pipelines, with the mapping picked by an
 * integer kind fixed at construction. The kinds cover playlist parsing, user-account observables
 * and completables keyed by a uid, playback and EPG values, and reading single settings from
 * configs. The parsing kinds turn an input stream into a single, an M3U header into a Header of
 * tvg URIs, and merge header attributes into a segment. Kind 1 builds a kind 2 instance for its
 * own map step, so parsing an M3U flowable ends in a Header. Instances keep no mutable state, so
 * each call depends only on kind and the argument.
 */
package app.files;

import io.reactivex.rxjava3.core.FlowableConverter;
import android.net.Uri;
import android.util.Pair;


import by.rennelor.iptv4atv.account.UserAccount;
import by.rennelor.iptv4atv.tvinput.service.IptvTvInputService;
import by.rennelor.iptv4atv.tvinput.service.configs.CatchupConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.ProgramsTableConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.TimeShiftConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.TuneConfig;

import by.rennelor.playlist.m3u.M3uElement;
import by.rennelor.playlist.m3u.M3uHeader;
import by.rennelor.playlist.m3u.M3uSegment;

import app.playback.PlaybackSelection2;
import app.playback.TrackGroup;
import app.playback.TrackInfo;

import app.tvcontent.ChannelPlaybackView;
import app.tvcontent.Program;

import app.tvinput.EpgInfoPublisher;
import app.tvinput.MediaInfoValue;
import app.tvinput.SessionPlaybackPosition;
import app.tvinput.ProgramsTable;
import app.tvinput.SessionEventSource;
import app.tvinput.TaskValue;
import app.tvinput.TuneTable;

import app.account.model.UserAccountLoader;
import app.analytics3.SwitchFunction;
import app.epg.pipeline.EpgMapper;
import app.fcm.MultiEventHandler;
import app.iptv.playlist.Header;
import app.iptv.playlist.Headers;
import app.iptv.playlist.M3uParser;
import app.iptv.playlist.TvgUrlAttrs;
import segments.PlaylistSegment;
import player.settings.PlayerSettings;
import app.playlist.install.InstallationInfo;

import tuning.TuningInfo;
import tuning.VideoSize;
import tuples.BasePair;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.UnmodifiableListIterator;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;




import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.helpers.LimitEntriesLogger;

/**
 * Both interfaces are raw, so each kind casts its argument itself; an argument of the wrong type
 * for the kind ends in a ClassCastException.
 */
public final class FunctionDispatcher implements Function, FlowableConverter {
    /**
     * Selects the branch of apply; public and final, so it can be read but never changed after
     * construction.
     */
    public final int kind;

    public FunctionDispatcher(int kind) {
        this.kind = kind;
    }

    /**
     * Each case casts arg to the type its kind expects and returns a new value; kinds without a
     * case fall to the default branch.
     */
    @Override
    public final Object apply(Object arg) {
        int kind = this.kind;
        // Set only by kind 3, once the header's per-key attribute map has been merged into the
        // segment builder.
        boolean propsMerged = false;
        switch (kind) {
            // Wraps the stream unchanged in a single, so stream producers can be chained into
            // single-based parsing.
            case 0:
                return Single.just((InputStream) arg);
            // Converts a flowable through EpgMapper into a single, then maps that single's value
            // with kind 2; the value must therefore be an M3uHeader.
            case 1: {
                Flowable upstream = (Flowable) arg;
                LimitEntriesLogger logger = new LimitEntriesLogger("M3uParserRx", 20);
                Single provider =
                        (Single)
                                upstream.to(new EpgMapper(logger, 3));
                FunctionDispatcher mapper = new FunctionDispatcher(2);
                // Throws a NullPointerException here if the converter returned null, before map is
                // called.
                provider.getClass();
                return provider.map(mapper);
            }
            // Collects each URI listed in the header's tvg URL attributes into a Header.
            case 2: {
                M3uElement header = (M3uHeader) arg;
                ImmutableList keys = M3uParser.CATCHUP_KEYS;
                UnmodifiableListIterator i = ImmutableList.of().listIterator();
                if (ImmutableList.of() != null) {
                    // A set builder, so a URI named twice, in one attribute or across attributes,
                    // is kept once, in first-seen order.
                    ImmutableSet.Builder tvgUris = ImmutableSet.builderWithExpectedSize(4);
                    UnmodifiableListIterator iterator = TvgUrlAttrs.URL_ATTRS.listIterator(0);
                    while (iterator.hasNext()) {
                        String attrKey = (String) iterator.next();
                        String attrValue = header.getAttribute(attrKey);
                        // Attributes the header lacks or leaves empty are skipped.
                        if (Strings.isNullOrEmpty(attrValue)) {
                            continue;
                        }
                        Objects.requireNonNull(attrValue);
                        if (attrValue.isEmpty()) {
                            continue;
                        }
                        // an attribute may hold several comma-separated, possibly quoted URIs
                        StringTokenizer uriTok = new StringTokenizer(attrValue, ",");
                        while (uriTok.hasMoreTokens()) {
                            String uri = uriTok.nextToken();
                            // Example: the value "a.xml", b.xml splits into two tokens; quotes are
                            // stripped and spaces trimmed, giving a.xml and b.xml, while a token
                            // left blank, as the middle one in a, ,b, is dropped.
                            String uriResult = uri.replace("\"", "");
                            String uriTrim = uriResult.trim();
                            if (!uriTrim.isEmpty()) {
                                Uri parse = Uri.parse(uriTrim);
                                tvgUris.add(parse);
                            }
                        }
                    }

                    // The header's URI list is empty, not null, when no attribute holds a usable
                    // URI.
                    ImmutableList res = tvgUris.build().asList();
                    if (res != null) {
                        return new Header(res);
                    }
                    throw new NullPointerException("Null tvgUris");
                } else {
                    throw new NullPointerException("Null tvgUris");
                }
            }
            // Merges the header's attributes into a segment; arg is a two-element array holding
            // the header first and the segment second.
            case 3: {
                Object[] arr = (Object[]) arg;
                M3uElement header = (M3uHeader) arr[0];
                M3uSegment segment = (M3uSegment) arr[1];
                ImmutableList keys = M3uParser.CATCHUP_KEYS;

                boolean attrsEmpty = header.getAttributes().namesAndValues.length == 0;
                // With no header attributes and an empty attribute map, the segment is returned as
                // it came in.
                if (!attrsEmpty || !header.getAttributeMap().isEmpty()) {
                    segment.getClass();
                    M3uSegment.SegmentBuilder segBuilder = new M3uSegment.SegmentBuilder(segment);

                    boolean flag;

                    Headers addSegAttrs = header.getAttributes();
                    boolean addEmpty = addSegAttrs.namesAndValues.length == 0;
                    if (!addEmpty) {
                        // The attribute builder is created lazily: with no existing attributes it
                        // starts empty; otherwise it is filled with a copy of their names and
                        // values and attributes is set to null, so the builder alone holds them
                        // from here on.
                        if (segBuilder.attributesBuilder == null) {
                            Headers attrs = segBuilder.attributes;
                            if (attrs == null) {
                                segBuilder.attributesBuilder = new Headers.Builder();
                            } else {
                                Headers.Builder attrsBuilder = new Headers.Builder();
                                Collections.addAll(attrsBuilder.namesAndValues, attrs.namesAndValues);
                                segBuilder.attributesBuilder = attrsBuilder;
                                segBuilder.attributes = null;
                            }
                        }
                        // Adds the header's attributes to the builder, which by now holds any
                        // attributes the segment builder had.
                        segBuilder.attributesBuilder.addAll(addSegAttrs);
                        flag = true;
                    } else {
                        flag = false;
                    }

                    ImmutableMap<String, Headers> addSegProps =
                            header.getAttributeMap();
                    boolean propsEmpty = addSegProps.isEmpty();
                    if (!propsEmpty) {
                        // For each key in the header's map, the matching per-key builder is
                        // fetched from the segment builder, created and stored under that key if
                        // absent, and the header's values are added to it.
                        Iterator entries = addSegProps.entrySet().iterator();

                        while (entries.hasNext()) {
                            Map.Entry prop = (Map.Entry) entries.next();
                            String key = (String) prop.getKey();
                            Headers value = (Headers) prop.getValue();
                            LinkedHashMap segPropAttrs = segBuilder.getAttributeBuilders();
                            Headers.Builder segProps =
                                    (Headers.Builder) segPropAttrs.get(key);
                            if (segProps == null) {
                                segProps =
                                        new Headers.Builder();
                                segPropAttrs.put(key, segProps);
                            }
                            segProps.addAll(value);
                        }

                        propsMerged = true;
                    }

                    // The segment is rebuilt only if plain attributes or per-key attributes were
                    // merged; otherwise the original is returned.
                    boolean modified = propsMerged | flag;
                    if (modified) {
                        segBuilder.build();
                        // Takes the builder's attributes, attribute map, title, url and duration,
                        // read after build() has run.
                        segment = new PlaylistSegment(segBuilder.attributes, segBuilder.attributeMap,
                                segBuilder.title, segBuilder.url, segBuilder.duration);
                    }
                }

                return segment;
            }
            // Opens an observable on the uid's user-account document; on an error, SwitchFunction,
            // given the same document, picks the observable to continue with.
            case 4: {
                String uid = (String) arg;
                UserAccount.LOG.debug("Listening for user account view for {}", uid);
                com.google.firebase.firestore.DocumentReference doc = UserAccount.getDocument(uid);
                UserAccountLoader loader = new UserAccountLoader(doc, 1);
                Observable flow = Observable.create(loader);
                SwitchFunction map = new SwitchFunction(doc, 7);
                return flow.onErrorResumeNext(map);
            }
            // Same document observable as kind 4, but built with loader mode 0 rather than 1,
            // without the debug log and without error recovery, so an error ends the stream.
            case 5: {
                String uidx = (String) arg;
                com.google.firebase.firestore.DocumentReference doc = UserAccount.getDocument(uidx);
                UserAccountLoader loader = new UserAccountLoader(doc, 0);
                return Observable.create(loader);
            }
            // Completes when the uid is null or empty; any other uid yields an error of
            // FirestoreOpsDisabled carrying that uid, e.g. "abc" fails and "" completes.
            case 6: {
                String uidx = (String) arg;
                Logger log = UserAccount.LOG;
                boolean isEmpty = Strings.isNullOrEmpty(uidx);
                return isEmpty ? Completable.complete()
                        : Completable.error(new UserAccount.FirestoreOpsDisabled(uidx));
            }
            // Turns a (playback event, source) pair into a TaskValue keyed by the channel id of
            // the event's session; a null session throws NullPointerException.
            case 11: {
                BasePair p = (BasePair) arg;
                Logger log = EpgInfoPublisher.LOG;
                SessionPlaybackPosition.PlaybackEvent event = (SessionPlaybackPosition.PlaybackEvent) p.first();
                TuningInfo channel = event.getSession();
                Objects.requireNonNull(channel);
                long channelId = channel.getChannelId();
                EpgInfoPublisher.Source source = (EpgInfoPublisher.Source) p.second();
                return new TaskValue(channelId, source);
            }
            // Like kind 11 but keyed by the id of the event's recorded program; a null program or
            // a null source throws NullPointerException.
            case 12: {
                BasePair pair = (BasePair) arg;
                Logger log = EpgInfoPublisher.LOG;
                SessionPlaybackPosition.PlaybackEvent event = (SessionPlaybackPosition.PlaybackEvent) pair.first();
                Program program = event.getRecording();
                Objects.requireNonNull(program);
                long programId = program.getId();
                EpgInfoPublisher.Source source = (EpgInfoPublisher.Source) pair.second();
                Objects.requireNonNull(source);
                return new TaskValue(programId, source);
            }
            case 13: {
                EpgInfoPublisher.Snapshot it = (EpgInfoPublisher.Snapshot) arg;
                return it.getId();
            }
            // Emits the map's values, in the map's own iteration order, as a flowable; the keys
            // are dropped.
            case 14: {
                Map it = (Map) arg;
                Logger log = EpgInfoPublisher.LOG;
                Collection source = it.values();
                int bufferSize = Flowable.bufferSize();
                if (source != null) {
                    return Flowable.fromIterable(source);
                } else {
                    throw new NullPointerException("source is null");
                }
            }
            // Counts the upstream items that pass the MultiEventHandler filter; the result is a
            // Single of that count, emitted once upstream completes.
            case 15: {
                Flowable upstream = (Flowable) arg;
                Logger log = EpgInfoPublisher.LOG;
                MultiEventHandler handler = new MultiEventHandler(16);
                upstream.getClass();
                Flowable r = upstream.filter(handler);
                return r.count();
            }
            // Builds media info from a track selection: the selected video size and the set of
            // normalized language tags of every track in the group list at index 1.
            case 16: {
                PlaybackSelection2 p = (PlaybackSelection2) arg;
                Logger log = EpgInfoPublisher.LOG;
                VideoSize videoSize = p.getSelectedVideoSize(false);
                Objects.requireNonNull(videoSize);
                List groups = p.getGroups().groups[1];

                int size = groups.size();
                // The group count only sizes the builder; the set can hold more or fewer tags than
                // there are groups.
                ImmutableSet.Builder languages = ImmutableSet.builderWithExpectedSize(size);
                Collection groupCollection = groups;
                Iterator groupIterator = groupCollection.iterator();

                while (groupIterator.hasNext()) {
                    Object groupElement = groupIterator.next();
                    TrackGroup group = (TrackGroup) groupElement;
                    Iterator trackIterator = group.getTracks().iterator();

                    while (trackIterator.hasNext()) {
                        Object trackElement = trackIterator.next();
                        TrackInfo track = (TrackInfo) trackElement;
                        String lang = track.getFormat().language;

                        // normalize the language tag to a 2- or 3-letter code, "und" when missing
                        String tag;
                        // A null language and one that is blank after trimming both end as und.
                        if (lang == null) {
                            tag = null;
                        } else {
                            String trimmed = lang.trim();
                            tag = trimmed.toLowerCase();
                        }

                        boolean missing = Strings.isNullOrEmpty(tag);

                        if (missing) {
                            tag = "und";
                        } else if (tag.length() != 2 && tag.length() != 3) {
                            int sepPos = tag.indexOf("-");
                            if (sepPos != -1) {
                                String subStr = tag.substring(0, sepPos);
                                tag = subStr;
                            } else {
                                // Without a hyphen the tag is kept whole after the warning, e.g.
                                // english stays english.
                                EpgInfoPublisher.LOG.warn("Unable to normalize language tag: {}. Use as-us.",
                                        tag);
                            }
                        }

                        // Duplicate tags across tracks collapse in the set, so two en tracks add
                        // en once.
                        languages.add(tag);
                    }
                }

                ImmutableSet languageSet = languages.build();
                // The video size is converted with withSquarePixels before it is stored.
                return new MediaInfoValue(videoSize.withSquarePixels(), languageSet);
            }
            case 17: {
                TimeShiftConfig config = (TimeShiftConfig) arg;
                int flags = IptvTvInputService.DEFAULT_FLAGS;
                return config.getRecording().isEnabled();
            }
            // True only when the optional holds an InstallationInfo whose success() is true; an
            // absent value gives false.
            case 18: {
                Optional opt = (Optional) arg;
                int flags = IptvTvInputService.DEFAULT_FLAGS;
                Object value = opt.orNull();
                boolean ready = false;
                if (value != null) {
                    InstallationInfo info = (InstallationInfo) value;
                    ready = info.success();
                }
                return ready;
            }
            // True only when catch-up is both enabled and set to record.
            case 19: {
                TimeShiftConfig config = (TimeShiftConfig) arg;
                int flags = IptvTvInputService.DEFAULT_FLAGS;
                CatchupConfig catchup = config.getCatchup();
                return catchup.enabled() && catchup.recording();
            }
            // Wraps the config's trim-memory value, absent when it is null.
            case 20: {
                ProgramsTableConfig cfg = (ProgramsTableConfig) arg;
                Logger log = ProgramsTable.LOG;
                Object tName = cfg.getTrimMemory();
                return Optional.fromNullable(tName);
            }
            case 21: {
                SessionPlaybackPosition.PlaybackEvent p = (SessionPlaybackPosition.PlaybackEvent) arg;
                return p.getSession();
            }
            case 22: {
                SessionEventSource.Event event = (SessionEventSource.Event) arg;
                int target;
                // each lifecycle event is bound until its counterpart
                switch (event) {
                    // CREATE and DESTROY map to each other; other events are rejected. The ordinal
                    // lookup below returns the same constant that was chosen.
                    case DESTROY:
                        target =
                                SessionEventSource.Event.CREATE.ordinal();
                        break;
                    case CREATE:
                        target =
                                SessionEventSource.Event.DESTROY.ordinal();
                        break;
                    default:
                        throw new UnsupportedOperationException(
                                "Binding to " + event + " not yet implemented");
                }

                return SessionEventSource.Event.values()[target];
            }
            case 27: {
                PlayerSettings s = (PlayerSettings) arg;
                return s.getScaleMode();
            }
            // Same as kind 20, but for a tune config.
            case 28: {
                TuneConfig config = (TuneConfig) arg;
                Logger log = TuneTable.log;
                Object tName = config.getTrimMemory();
                return Optional.fromNullable(tName);
            }
            // Every kind without its own case, such as 7 or 23, pairs the channel with TRUE.
            default: {
                ChannelPlaybackView channel = (ChannelPlaybackView) arg;
                Logger log = TuneTable.log;
                return Pair.create(channel, Boolean.TRUE);
            }
        }
    }

    /** Kind 1 as a converter ({@code flowable.to(...)}): the flowable goes to {@link #apply(Object)}. */
    @Override
    public final Object apply(Flowable upstream) {
        // Only kinds 1 and 15 take a Flowable; other kinds cast the argument to other types.
        return apply((Object) upstream);
    }
}
