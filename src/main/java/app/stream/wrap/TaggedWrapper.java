/*
 * A final class that takes one of several roles, chosen by an int tag set at construction, and
 * keeps that role's working object in target, casting it on every call. Kind 4 holds a set of
 * stream-format classes that buildCatchupUri checks before it rewrites a stream URI into a catchup
 * listing URI. Kind 8 holds a long-to-int map with default -1, which acceptRecord and test use to
 * filter versioned items. The list constructor (kind 9) indexes channels by a derived int key, and
 * the overlay, surface and player methods pass each call to a target of the matching interface
 * inside a trace scope.
 */
package app.stream.wrap;

import android.content.res.Resources;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;
import android.view.View;

import androidx.work.impl.WorkDatabase;

import app.channel.ErrorMessage;




import by.rennelor.iptv.catchup.SrcEvaluateException;
import by.rennelor.soltedor.R;

import catchup.CatchupEvaluator;
import app.catchup2.CatchupTimeRange;
import app.channel.ChannelMatch;

import checks.Checks;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import com.google.common.collect.ImmutableSet;

import com.google.android.exoplayer2.source.SequenceableLoader;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.base.zaa;
import com.google.android.gms.internal.base.zac;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;





import filter.ItemFilter;


import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;


import media.VersionedItem;

import work.impl.MiscUtils;

import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;



import primitives.LongIntMap;





import stream2.DashStreamType;
import stream2.Endpoint;
import stream2.EndpointImpl;
import stream2.HlsStreamType;
import stream2.MpegTsStreamType;
import stream2.StreamFormat;
import stream2.StreamListing;
import stream2.TimeRangeListing;



import app.tracing.TraceProvider;


import app.tvcontent.Catchup;
import app.tvcontent.ChannelMainView;

import app.tvplayer.OverlayViewHost;
import app.tvplayer.SurfaceTarget;
import app.tvplayer.TvPlayerControls;



/**
 * Multi-role holder: {@link #kind} selects which of the implemented roles is active,
 * and {@link #target} holds the object that role works on.
 */
public final class TaggedWrapper implements CatchupEvaluator, OverlayViewHost, SurfaceTarget, TvPlayerControls, ItemFilter {
    /**
     * Role tag. Kinds 4 and 8 come from the int constructor and kind 9 from the list constructor;
     * any other kind comes from the two-argument constructor.
     */
    public int kind;
    /**
     * Each role casts this to the type it needs, so calling a method meant for another role throws
     * ClassCastException.
     */
    public Object target;
    // Kind 9: the stored channels by their key, the same map as target.
    public Int2ObjectOpenHashMap<ChannelMainView> channels;

    /**
     * Reads the stored version for the item's key id; under kind 8 an unseen key reads the map
     * default of -1. The call returns false only when a stored version exists and the new version
     * is greater than it; otherwise it writes to the map and returns true. Example: stored 3 and
     * new 5 gives false; stored 3 and new 2 gives true.
     */
    public boolean acceptRecord(VersionedItem item) {
        long key = item.getKey().getId();
        int version = item.getVersion();
        // -1 is refused because the map uses it as its marker for an absent key.
        Checks.checkArgument(version != -1);
        int stored = ((LongIntMap) target).get(key);
        if (stored != -1 && version > stored) {
            return false;
        }
        ((LongIntMap) target).put(version, key);
        return true;

    }

    public boolean acceptRecord(ChannelMatch<?> match) {
        // A channel match is keyed by its installed channel's id; its rank is the version.
        return acceptRecord(new VersionedItem() {
            @Override
            public VersionedItem.Key getKey() {
                // The bound method reference fetches the installed channel once, when the
                // reference is created; getChannelId is then called on each getId.
                return match.getInstalledChannel()::getChannelId;
            }

            @Override
            public int getVersion() {
                return match.getRank();
            }
        });
    }

    @Override
    public final boolean test(Object o) {
        // Filter entry point; any object that is not a VersionedItem throws ClassCastException
        // here.
        return acceptRecord((VersionedItem) o);
    }

    /**
     * Accepts only catchup type 3. It parses the source URI, requires its format class to be in
     * the kind-4 set, picks a listing from the time range, and rebuilds the URI with that listing
     * in the path.
     */
    @Override
    public final Uri buildCatchupUri(Uri uri, Catchup catchup, CatchupTimeRange timeRange) throws SrcEvaluateException {
        Checks.checkArgument(catchup.getType() == 3);
        long j;
        long e;
        String listingType;
        // Every failure, including the unsupported-format exception thrown below, is wrapped again
        // with the source URI in its message.
        try {
            EndpointImpl parse = Endpoint.parse(uri);

                StreamFormat streamFormat = parse.format;
                if (((ImmutableSet) target).contains(streamFormat.getClass())) {
                    // A duration of -1 means a relative timeshift: elapsed milliseconds become
                    // seconds (90000 ms gives 90) and the length is Long.MIN_VALUE.
                    if (timeRange.duration == -1) {
                        e = TimeUnit.MILLISECONDS.toSeconds(timeRange.elapsed);
                        j = Long.MIN_VALUE;
                        listingType = "timeshift_rel";
                    } else if (timeRange.duration + timeRange.start > timeRange.now) {
                        e = TimeUnit.MILLISECONDS.toSeconds(timeRange.start);
                        j = Long.MAX_VALUE;
                        listingType = "archive";
                    } else {
                        e = TimeUnit.MILLISECONDS.toSeconds(timeRange.start);
                        j = TimeUnit.MILLISECONDS.toSeconds(timeRange.duration);
                        listingType = "archive";
                    }
                    TimeRangeListing create = StreamListing.create(e, j, listingType);
                    // Copies the parsed endpoint and replaces only its listing.
                    EndpointImpl.EndpointBuilder endpointBuilder = new EndpointImpl.EndpointBuilder(parse);
                    endpointBuilder.listing = create;
                    EndpointImpl build2 = endpointBuilder.build();
                    // The encoded setters take the format's path, the authority and the query as
                    // they are, without escaping them again.
                    return new Uri.Builder().scheme(build2.scheme).encodedAuthority(build2.ip).encodedPath(build2.format.buildUrl(build2.streamName, build2.listing)).encodedQuery(build2.query).build();
                }
                throw new SrcEvaluateException("Unsupported stream type (" + streamFormat + ") for flussonic");

        } catch (Exception e2) {
            throw new SrcEvaluateException("Failed to prepare catchup src from: " + uri.toString(), e2);
        }
    }

    @Override
    public View createOverlayView() {
        // Each passing method opens a trace named by a string resource, and try-with-resources
        // closes it even when the call throws.
        try (var ignored = TraceProvider.INSTANCE.traceFor(R.string.fb_perf_session_on_create_overlay_view)) {
            return ((OverlayViewHost) target).createOverlayView();
        }
    }

    @Override
    public boolean offerSurface(Surface surface) {
        try (var ignored = TraceProvider.INSTANCE.traceFor(R.string.fb_perf_session_on_set_surface)) {
            return ((SurfaceTarget) target).offerSurface(surface);
        }
    }

    @Override
    public void resize(int format, int width, int height) {
        try (var ignored = TraceProvider.INSTANCE.traceFor(R.string.fb_perf_session_on_surface_changed)) {
            ((SurfaceTarget) target).resize(format, width, height);
        }
    }

    @Override
    public void tune(Uri uri) {
        try (var ignored = TraceProvider.INSTANCE.traceFor(R.string.fb_perf_session_on_time_shift_play)) {
            ((TvPlayerControls) target).tune(uri);
        }
    }

    @Override
    public void setOverlaySize(int width, int height) {
        try (var ignored = TraceProvider.INSTANCE.traceFor(R.string.fb_perf_session_on_overlay_view_size_changed)) {
            ((OverlayViewHost) target).setOverlaySize(width, height);
        }
    }

    @Override
    public void setPlaybackParams(PlaybackParams params) {
        try (var ignored = TraceProvider.INSTANCE.traceFor(R.string.fb_perf_session_on_time_shift_playback_params)) {
            ((TvPlayerControls) target).setPlaybackParams(params);
        }
    }

    @Override
    public void seekTo(long millis) {
        try (var ignored = TraceProvider.INSTANCE.traceFor(R.string.fb_perf_session_on_time_shift_seek_to)) {
            ((TvPlayerControls) target).seekTo(millis);
        }
    }

    @Override
    public void stop() {
        try (var ignored = TraceProvider.INSTANCE.traceFor(R.string.fb_perf_session_on_time_shift_resume)) {
            ((TvPlayerControls) target).stop();
        }
    }

    @Override
    public void release() {
        try (var ignored = TraceProvider.INSTANCE.traceFor(R.string.fb_perf_session_on_time_shift_pause)) {
            ((TvPlayerControls) target).release();
        }
    }

    /**
     * The caller must pass a target of the type the chosen kind's methods cast to.
     */
    public TaggedWrapper(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * Kind 9: the map is sized to the list, and each channel is keyed by keyBuilder.nextKey from
     * its type and display name. A later entry with the same key replaces an earlier one.
     */
    public TaggedWrapper(List list) {
        this.kind = 9;
        this.target = new Int2ObjectOpenHashMap<>(list.size());
        ErrorMessage keyBuilder = new ErrorMessage(null);
        int size = list.size();
        int i = 0;
        while (i != size) {
            ChannelMainView channelEntry = (ChannelMainView) list.get(i);
            ((Int2ObjectOpenHashMap)target).put(keyBuilder.nextKey(channelEntry.getType(), channelEntry.getDisplayName()), channelEntry);
            i++;
        }
        // channels and target end up as the same map object.
        channels = (Int2ObjectOpenHashMap<ChannelMainView>) target;
    }

    /**
     * Only kinds 4 and 8 build a target here; any other kind leaves it null, so role methods that
     * use it fail.
     */
    public TaggedWrapper(int n) {
        this.kind = n;
        switch (n) {
            case 4:
                // buildCatchupUri matches the parsed format's exact class against this set, so
                // subclasses of these types are not accepted.
                target = ImmutableSet.of(HlsStreamType.class, HlsStreamType.class, DashStreamType.class, MpegTsStreamType.class);
                return;
            case 8:
                LongIntMap map = new LongIntMap(512);
                target = map;
                // -1 is the value read for absent keys, which acceptRecord checks as "no stored
                // version".
                map.defaultValue = -1;
                return;
        }
    }
}
