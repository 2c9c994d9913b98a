/*
 * Converts TimeShiftConfig.InMemory values to and from a keyed object form, using four per-field
 * adapters from the v instance given to the constructor. Reading dispatches each entry on the
 * index that reader.t returns for OPTIONS and fills an InMemoryConfig.Builder. Writing emits all
 * four names in NAMES order, with no null checks.
 */
package by.rennelor.iptv4atv.tvinput.service.configs;

import app.base.tvinput.service.config.autovalue.InMemoryConfig;

import d.i.a.l_2;
import d.i.a.o_2;
import d.i.a.s;
import d.i.a.v;

public final class TimeShiftConfig_InMemoryJsonAdapter extends l_2<TimeShiftConfig.InMemory> {
    public final l_2<Boolean> enabledAdapter;
    public final l_2<Integer> maxBufferMsAdapter;
    public final l_2<Integer> maxBufferBytesAdapter;
    public final l_2<Boolean> allowIfRecordingEnabledAdapter;

    /**
     * The read switch's case numbers follow this order, from enabled at 0 to
     * allowIfRecordingEnabled at 3, so the array and the cases must change together.
     */
    public static final String[] NAMES = new String[] {
            "enabled",
            "maxBufferMs",
            "maxBufferBytes",
            "allowIfRecordingEnabled",
    };
    public static final o_2.a_2 OPTIONS = o_2.a_2.a(NAMES);

    public TimeShiftConfig_InMemoryJsonAdapter(v moshi) {
        enabledAdapter = moshi.a(Boolean.TYPE).c();
        maxBufferMsAdapter = moshi.a(Integer.TYPE).c();
        maxBufferBytesAdapter = moshi.a(Integer.TYPE).c();
        allowIfRecordingEnabledAdapter = moshi.a(Boolean.TYPE).c();
    }

    @Override
    public String toString() {
        return "JsonAdapter(TimeShiftConfig.InMemory)";
    }

    @Override
    public TimeShiftConfig.InMemory a(o_2 reader) {
        reader.b();
        // A name absent from the input keeps the value builder() gave it, and a repeated name
        // keeps its last value.
        TimeShiftConfig.InMemory.Builder result = TimeShiftConfig.InMemory.builder();

        while (reader.h()) {
            switch (reader.t(OPTIONS)) {
                case 0: {
                    ((InMemoryConfig.Builder) result).enabled = enabledAdapter.a(reader);
                    break;
                }
                case 1: {
                    ((InMemoryConfig.Builder) result).maxBufferMs = maxBufferMsAdapter.a(reader);
                    break;
                }
                case 2: {
                    ((InMemoryConfig.Builder) result).maxBufferBytes = maxBufferBytesAdapter.a(reader);
                    break;
                }
                case 3: {
                    ((InMemoryConfig.Builder) result).allowIfRecordingEnabled = allowIfRecordingEnabledAdapter.a(reader);
                    break;
                }

                // Index -1 gets two extra reader calls; any other unmatched index is ignored and
                // reading moves on.
                case -1: {
                    reader.u();
                    reader.y();
                }
            }
        }

        reader.e();
        return ((InMemoryConfig.Builder) result).build();
    }

    @Override
    public void f(s writer, TimeShiftConfig.InMemory value) {
        // The cast assumes every InMemory passed here is an InMemoryConfig and throws
        // ClassCastException for any other implementation.
        InMemoryConfig inMemoryConfig = (InMemoryConfig) value;

        writer.b();
        writer.i("enabled");
        enabledAdapter.f(writer, inMemoryConfig.enabled);
        writer.i("maxBufferMs");
        maxBufferMsAdapter.f(writer, inMemoryConfig.maxBufferMs);
        writer.i("maxBufferBytes");
        maxBufferBytesAdapter.f(writer, inMemoryConfig.maxBufferBytes);
        writer.i("allowIfRecordingEnabled");
        allowIfRecordingEnabledAdapter.f(writer, inMemoryConfig.allowIfRecordingEnabled);
        writer.g();
    }
}
