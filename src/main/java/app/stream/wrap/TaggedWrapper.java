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

import auth.KeyBuilder;
import auth.RecaptchaTokenCall;
import auth.TaskSource;

import analytics.EventLogger;
import analytics.EventReceiver;

import boundary.BoundaryCasts;

import breadcrumbs.BreadcrumbHandler;
import breadcrumbs.BreadcrumbSource;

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
import com.google.android.gms.internal.measurement.zzr;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import connector.EventConnector;

import counter.LongCounter;

import drawable.LazyDrawableResource;

import encode.DataEncoder;
import encode.EncodeOptions;

import filter.ItemFilter;

import index.SegmentIndex;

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

import measurement.EventLogService;
import measurement.LevelLogger;
import measurement.LogCallback;
import measurement.MeasurementLogger;
import measurement.MeasurementScope;
import measurement.MeasurementService;

import media.VersionedItem;

import work.impl.MiscUtils;

import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import persist.FileStore;

import pool.BufferPool;

import primitives.LongIntMap;

import resource.ResourceHandle;

import segment.SegmentUri;

import service.ServiceClient;
import service.ServiceProxy;

import settings.DefaultSettingsTransform;
import settings.Settings;
import settings.SettingsTransform;
import settings.SettingsV3Transform;

import stream2.DashFormat;
import stream2.Endpoint;
import stream2.EndpointImpl;
import stream2.HlsIndexFormat;
import stream2.HlsVideoFormat;
import stream2.MpegTsFormat;
import stream2.StreamFormat;
import stream2.StreamListing;
import stream2.TimeRangeListing;

import time.CurrentTimeProvider;

import timing.UnitTimer;

import app.tracing.TraceProvider;

import transcode.ResourceConverter;

import app.tvcontent.Catchup;
import tvcontent.ChannelEntry;

import app.tvplayer.OverlayViewHost;
import app.tvplayer.SurfaceTarget;
import app.tvplayer.TvPlayerControls;

import util.IoUtils;

import webview.ProviderFactory;

/**
 * Multi-role holder: {@link #kind} selects which of the implemented roles is active,
 * and {@link #target} holds the object that role works on.
 */
public final class TaggedWrapper implements ProviderFactory, CatchupEvaluator, OverlayViewHost, SurfaceTarget, TvPlayerControls, LongCounter, DataEncoder, ResourceConverter, SequenceableLoader, SegmentIndex, RemoteCall, zzr, LogCallback, Continuation, EventReceiver, BreadcrumbSource, EventLogger, ItemFilter {
    public int kind;
    public Object target;

    public TaggedWrapper(WorkDatabase workDatabase) {
        this.kind = 3;
        this.target = workDatabase;
    }

    public static Object fromJsonValue(Object obj) {
        if ((obj instanceof Number) || (obj instanceof String) || (obj instanceof Boolean)) {
            return obj;
        }
        if (obj instanceof JSONObject) {
            JSONObject jSONObject = (JSONObject) obj;
            if (jSONObject.has("@type")) {
                String optString = jSONObject.optString("@type");
                String optString2 = jSONObject.optString("value");
                if (optString.equals("type.googleapis.com/google.protobuf.Int64Value")) {
                    try {
                        return Long.valueOf(optString2);
                    } catch (NumberFormatException unused) {
                        throw new IllegalArgumentException(MiscUtils.concatStrings("Invalid Long format:", optString2));
                    }
                } else if (optString.equals("type.googleapis.com/google.protobuf.UInt64Value")) {
                    try {
                        return Long.valueOf(optString2);
                    } catch (NumberFormatException unused2) {
                        throw new IllegalArgumentException(MiscUtils.concatStrings("Invalid Long format:", optString2));
                    }
                }
            }
            HashMap hashMap = new HashMap();
            Iterator keys = jSONObject.keys();
            while (keys.hasNext()) {
                String str = (String) keys.next();
                hashMap.put(str, fromJsonValue(jSONObject.opt(str)));
            }
            return hashMap;
        }
        List arrayList = new ArrayList();
        int i = 0;
        if (obj instanceof JSONArray) {
            while (i < ((JSONArray) obj).length()) {
                JSONArray jSONArray = (JSONArray) obj;
                arrayList.add(fromJsonValue(jSONArray.opt(i)));
                i++;
            }
        } else if (obj == JSONObject.NULL) {
            arrayList = null;
        } else {
            throw new IllegalArgumentException("Object cannot be decoded from JSON: " + obj);
        }
        return arrayList;
    }

    public static Object toJsonValue(Object obj) {
        if (obj != null && obj != JSONObject.NULL) {
            if (obj instanceof Long) {
                JSONObject jSONObject = new JSONObject();
                try {
                    jSONObject.put("@type", "type.googleapis.com/google.protobuf.Int64Value");
                    jSONObject.put("value", obj.toString());
                    return jSONObject;
                } catch (JSONException e) {
                    throw new RuntimeException("Error encoding Long.", e);
                }
            } else if (obj instanceof Number) {
                return obj;
            } else {
                if (obj instanceof String) {
                    return obj;
                }
                if (obj instanceof Boolean) {
                    return obj;
                }
                if (obj instanceof JSONObject) {
                    return obj;
                }
                if (obj instanceof JSONArray) {
                    return obj;
                }
                if (obj instanceof Map) {
                    JSONObject jSONObject2 = new JSONObject();
                    for (Object obj2 : ((Map) obj).keySet()) {
                        if (obj2 instanceof String) {
                            String str = (String) obj2;
                            Object jsonValue = toJsonValue(((Map) obj).get(obj2));
                            try {
                                jSONObject2.put(str, jsonValue);
                            } catch (JSONException e2) {
                                throw new RuntimeException(e2);
                            }
                        } else {
                            throw new IllegalArgumentException("Object keys must be strings.");
                        }
                    }
                    return jSONObject2;
                } else if (obj instanceof List) {
                    JSONArray jSONArray = new JSONArray();
                    for (Object obj3 : (List) obj) {
                        jSONArray.put(toJsonValue(obj3));
                    }
                    return jSONArray;
                } else if (obj instanceof JSONObject) {
                    JSONObject jSONObject3 = new JSONObject();
                    JSONObject jSONObject4 = (JSONObject) obj;
                    Iterator keys = jSONObject4.keys();
                    while (keys.hasNext()) {
                        String str2 = (String) keys.next();
                        if (str2 != null) {
                            Object jsonValue2 = toJsonValue(jSONObject4.opt(str2));
                            try {
                                jSONObject3.put(str2, jsonValue2);
                            } catch (JSONException e3) {
                                throw new RuntimeException(e3);
                            }
                        } else {
                            throw new IllegalArgumentException("Object keys cannot be null.");
                        }
                    }
                    return jSONObject3;
                } else if (obj instanceof JSONArray) {
                    JSONArray jSONArray2 = new JSONArray();
                    JSONArray jSONArray3 = (JSONArray) obj;
                    for (int i = 0; i < jSONArray3.length(); i++) {
                        jSONArray2.put(toJsonValue(jSONArray3.opt(i)));
                    }
                    return jSONArray2;
                } else {
                    throw new IllegalArgumentException("Object cannot be encoded in JSON: " + obj);
                }
            }
        } else {
            return JSONObject.NULL;
        }
    }

    public static String bundleToJson(Bundle bundle, String str) throws JSONException {
        JSONObject jSONObject= new JSONObject();;

            JSONObject jSONObject2 = new JSONObject();
            for (String str2 : bundle.keySet()) {
                jSONObject2.put(str2, bundle.get(str2));
            }
            jSONObject.put("name", str);
            jSONObject.put("parameters", jSONObject2);
            return jSONObject.toString();

    }

    @Override
    public final boolean writeDataToFile(Object data, File file, EncodeOptions options) {
        InputStream stream = (InputStream) data;
        byte[] buffer = ((BufferPool) target).acquire(65536, byte[].class);
        boolean success = false;
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            int read;
            while ((read = stream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            success = true;
        } catch (IOException e) {
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e);
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            ((BufferPool) target).put(buffer);
        }
        return success;
    }

    public void appendValue(Object obj) {
        ((ArrayList)target).add(String.valueOf(obj));
    }

    public void appendKeyValue(Object obj, String str) {
        ((ArrayList)target).add(str + "=" + obj);
    }

    public Settings parseSettings(JSONObject jSONObject) throws JSONException {
        SettingsTransform transform;
        int i = jSONObject.getInt("settings_version");
        if (i != 3) {
            Log.e("FirebaseCrashlytics", "Could not determine SettingsJsonTransform for settings version " + i + ". Using default settings values.", null);
            transform = new DefaultSettingsTransform();
        } else {
            transform = new SettingsV3Transform();
        }
        CurrentTimeProvider timeProvider = (CurrentTimeProvider) target;
        return transform.buildFromJson(timeProvider, jSONObject);
    }

    public JSONObject readCachedSettings() {
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Checking for cached settings...", null);
        }
        FileInputStream stream = null;
        JSONObject jSONObject = null;
        try {
            File file = (File) target;
            if (file.exists()) {
                stream = new FileInputStream(file);
                jSONObject = new JSONObject(IoUtils.streamToString(stream));
            } else if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", "Settings file does not exist.", null);
            }
        } catch (Exception e) {
            Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", e);
        } finally {
            IoUtils.closeOrLog(stream, "Error while closing settings cache file.");
        }
        return jSONObject;
    }

    public boolean acceptRecord(VersionedItem item) {
        long key = item.getKey().getId();
        int version = item.getVersion();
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
        return acceptRecord((VersionedItem) o);
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        com.google.android.gms.common.internal.q_2 data = (com.google.android.gms.common.internal.q_2) target;
        ServiceClient client = (ServiceClient) obj;
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) obj2;
        zaa service = (ServiceProxy) client.getService();
        Parcel parcel = service.zaa();
        zac.zad(parcel, data);
        service.zad(1, parcel);
        taskCompletionSource.setResult(null);
    }

    @Override
    public long getBufferedPosition(long j) {
        return 0;
    }

    @Override
    public long getNextLoadPositionUs() {
        long j = Long.MAX_VALUE;
        for (SequenceableLoader loader : (SequenceableLoader[]) target) {
            long c = loader.getNextLoadPositionUs();
            if (c != Long.MIN_VALUE) {
                j = Math.min(j, c);
            }
        }
        if (j == Long.MAX_VALUE) {
            return Long.MIN_VALUE;
        }
        return j;
    }

    @Override
    public long adjustPosition(long j, long j2) {
        return j2;
    }

    @Override
    public long getSegmentNumber(long j, long j2) {
        return 0;
    }

    @Override
    public boolean continueLoading(long j) {
        boolean z = false;
        boolean z2;
        do {
            long nextPositionUs = getNextLoadPositionUs();
            if (nextPositionUs == Long.MIN_VALUE) {
                return z;
            }
            z2 = false;
            for (SequenceableLoader loader : (SequenceableLoader[]) target) {
                long c = loader.getNextLoadPositionUs();
                // Only loaders at the earliest position or lagging behind j get to load.
                if (c == nextPositionUs || (c != Long.MIN_VALUE && c <= j)) {
                    z2 |= loader.continueLoading(j);
                }
            }
            z |= z2;
        } while (z2);
        return z;
    }

    @Override
    public boolean isLoading() {
        for (SequenceableLoader loader : (SequenceableLoader[]) target) {
            if (loader.isLoading()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public long getBufferedPositionUs() {
        long j = Long.MAX_VALUE;
        for (SequenceableLoader loader : (SequenceableLoader[]) target) {
            long g = loader.getBufferedPositionUs();
            if (g != Long.MIN_VALUE) {
                j = Math.min(j, g);
            }
        }
        if (j == Long.MAX_VALUE) {
            return Long.MIN_VALUE;
        }
        return j;
    }

    @Override
    public void reevaluateBuffer(long j) {
        for (SequenceableLoader loader : (SequenceableLoader[]) target) {
            loader.reevaluateBuffer(j);
        }
    }

    @Override
    public void onEvent(String str, Bundle bundle) {
        if (!TextUtils.isEmpty(str)) {
            throw new IllegalStateException("Unexpected call on client side");
        }
        ((EventLogService)this.target).logEvent("auto", "_err", bundle, true, true, System.currentTimeMillis());
    }

    @Override
    public void logCrashEvent(Bundle bundle) {
        ((EventConnector) target).logEvent("clx", "_ae", bundle);
    }

    @Override
    public final WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter() {
        return BoundaryCasts.castTo(WebkitToCompatConverterBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) target).getWebkitToCompatConverter());
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public String[] getFeatures() {
        return ((WebViewProviderFactoryBoundaryInterface) target).getSupportedFeatures();
    }

    @Override
    public final Uri buildCatchupUri(Uri uri, Catchup catchup, CatchupTimeRange timeRange) throws SrcEvaluateException {
        Checks.checkArgument(catchup.getType() == 3);
        long j;
        long e;
        String listingType;
        try {
            EndpointImpl parse = Endpoint.parse(uri);

                StreamFormat streamFormat = parse.format;
                if (((ImmutableSet) target).contains(streamFormat.getClass())) {
                    if (timeRange.durationMs == -1) {
                        e = TimeUnit.MILLISECONDS.toSeconds(timeRange.shiftMs);
                        j = Long.MIN_VALUE;
                        listingType = "timeshift_rel";
                    } else if (timeRange.durationMs + timeRange.startMs > timeRange.nowMs) {
                        e = TimeUnit.MILLISECONDS.toSeconds(timeRange.startMs);
                        j = Long.MAX_VALUE;
                        listingType = "archive";
                    } else {
                        e = TimeUnit.MILLISECONDS.toSeconds(timeRange.startMs);
                        j = TimeUnit.MILLISECONDS.toSeconds(timeRange.durationMs);
                        listingType = "archive";
                    }
                    TimeRangeListing create = StreamListing.create(e, j, listingType);
                    EndpointImpl.EndpointBuilder endpointBuilder = new EndpointImpl.EndpointBuilder(parse);
                    endpointBuilder.listing = create;
                    EndpointImpl build2 = endpointBuilder.build();
                    return new Uri.Builder().scheme(build2.scheme).encodedAuthority(build2.ip).encodedPath(build2.format.listingFor(build2.streamName, build2.listing)).encodedQuery(build2.query).build();
                }
                throw new SrcEvaluateException("Unsupported stream type (" + streamFormat + ") for flussonic");

        } catch (Exception e2) {
            throw new SrcEvaluateException("Failed to prepare catchup src from: " + uri.toString(), e2);
        }
    }

    @Override
    public SegmentUri getSampleQueue(long j) {
        return (SegmentUri) target;
    }

    @Override
    public void recordBreadcrumb(Bundle bundle, String str) {
        BreadcrumbHandler handler = (BreadcrumbHandler) target;
        if (handler != null) {
            try {
                handler.handleBreadcrumb("$A$:" + bundleToJson(bundle, str));
            } catch (JSONException unused) {
                Log.w("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", null);
            }
        }
    }

    @Override
    public ResourceHandle wrapDrawable(ResourceHandle resource, EncodeOptions options) {
        Resources resources = (Resources) target;
        if (resource == null) {
            return null;
        }
        return new LazyDrawableResource(resources, resource);
    }

    @Override
    public void setBreadcrumbReceiver(BreadcrumbHandler handler) {
        target = handler;
        boolean isLoggable = Log.isLoggable("FirebaseCrashlytics", 3);
        if (isLoggable) {
            Log.d("FirebaseCrashlytics", "Registered Firebase Analytics event receiver for breadcrumbs", null);
        }
    }

    @Override
    public final void logByTypeAndCount(int type, String str, List types, boolean z, boolean z2) {
        LevelLogger t;
        MeasurementLogger logger = ((MeasurementService) target).scope.logger;
        MeasurementScope.checkInitialized(logger);
        int i = type - 1;
        if (i == 0) {
            t = logger.debug;
        } else if (i != 1) {
            if (i != 3) {
                if (i != 4) {
                    t = logger.info;
                } else {
                    t = z ? logger.serviceWarn : !z2 ? logger.monitoringWarn : logger.warn;
                }
            } else {
                t = logger.verbose;
            }
        } else {
            t = z ? logger.serviceError : !z2 ? logger.monitoringError : logger.error;
        }
        int size = types.size();
        if (size == 0) {
            t.log(str);
        } else if (size == 1) {
            t.logWithArg(types.get(0), str);
        } else if (size == 2) {
            t.logWithArgs(str, types.get(0), types.get(1));
        } else if (size != 3) {
            t.log(str);
        } else {
            t.logWithThreeArgs(types.get(0), types.get(1), types.get(2), str);
        }
    }

    @Override
    public View createOverlayView() {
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
    public long getPosition() {
        return 0;
    }

    @Override
    public int getStatus(long id) {
        return 1;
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

    @Override
    public void add(long n) {
        ((AtomicLong)target).getAndAdd(1);
    }

    @Override
    public String toString() {
        switch (kind) {
            case 26:
                return ((URL)target).toString();
            case 28:
                return ((ArrayList)target).toString();
            default:
                return super.toString();
        }
    }

    @Override
    public final Object then(Task task) throws Exception {
        switch (kind) {
            case 19: {
                RecaptchaTokenCall tokenCall = (RecaptchaTokenCall) target;
                if (task.isSuccessful()) {
                    return tokenCall.callWithToken((String) task.getResult());
                }
                Exception exc = task.getException();
                Preconditions.checkNotNull(exc);
                Log.e("RecaptchaCallWrapper", "Failed to get Recaptcha token, error - ".concat(String.valueOf(exc.getMessage())) + "\n\n Failing open with a fake token.");
                return tokenCall.callWithToken("NO_RECAPTCHA");
            }
            default: {
                Bundle bundle = (Bundle) task.getResult(IOException.class);
                if (bundle == null) {
                    throw new IOException("SERVICE_NOT_AVAILABLE");
                }
                String registrationId = bundle.getString("registration_id");
                if (registrationId != null) {
                    return registrationId;
                }
                String unregistered = bundle.getString("unregistered");
                if (unregistered != null) {
                    return unregistered;
                }
                String string = bundle.getString("error");
                if ("RST".equals(string)) {
                    throw new IOException("INSTANCE_ID_RESET");
                } else if (string != null) {
                    throw new IOException(string);
                } else {
                    String valueOf = String.valueOf(bundle);
                    StringBuilder sb = new StringBuilder(valueOf.length() + 21);
                    sb.append("Unexpected response: ");
                    sb.append(valueOf);
                    Log.w("FirebaseInstanceId", sb.toString(), new Throwable());
                    throw new IOException("SERVICE_NOT_AVAILABLE");
                }
            }
        }
    }

    public TaggedWrapper(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    public TaggedWrapper(TaskSource tasksClient) {
        this.kind = 18;
        Preconditions.checkNotNull(tasksClient);
        this.target = tasksClient;
    }

    public TaggedWrapper(List list) {
        this.kind = 9;
        this.target = new Int2ObjectOpenHashMap<>(list.size());
        KeyBuilder keyBuilder = new KeyBuilder();
        int size = list.size();
        int i = 0;
        while (i != size) {
            ChannelEntry channelEntry = (ChannelEntry) list.get(i);
            ((Int2ObjectOpenHashMap)target).put(keyBuilder.keyOf(channelEntry.getPrimaryKey(), channelEntry.getSecondaryKey()), channelEntry);
            i++;
        }
    }

    public TaggedWrapper(FileStore fileStore) {
        this.kind = 22;
        this.target = new File(fileStore.filesDir, "com.crashlytics.settings.json");
    }

    public TaggedWrapper(Resources resources) {
        this.kind = 11;
        this.target = resources;
    }

    public TaggedWrapper(int n) {
        this.kind = n;
        switch (n) {
            case 4:
                target = ImmutableSet.of(HlsIndexFormat.class, HlsVideoFormat.class, DashFormat.class, MpegTsFormat.class);
                return;
            case 8:
                LongIntMap map = new LongIntMap(512);
                target = map;
                map.defaultValue = -1;
                return;
            case 14:
                target = new SparseArray<>();
                return;
            case 20:
                return;
            case 24:
                target = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                ((SimpleDateFormat)target).setTimeZone(TimeZone.getTimeZone("UTC"));
                return;
            case 27:
                target = new AtomicLong();
                return;
            case 28:
                target = new ArrayList<>();
                return;
            case 29:
                target = new UnitTimer(TimeUnit.MINUTES);
                return;
            default:
                target = new ArrayDeque<>();
                return;
        }
    }

    public TaggedWrapper(TimeUnit timeUnit) {
        this.kind = 29;
        this.target = new UnitTimer(timeUnit);
    }
}
