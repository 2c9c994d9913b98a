/*
 * Converts TimeShiftConfig.Catchup values to and from a keyed object form, using eight per-field
 * adapters taken from the v instance passed to the constructor. Reading loops over entries and
 * dispatches on the index that reader.t returns for OPTIONS. Each matched value goes onto a
 * CatchupConfig.Builder, and the result is built once the loop ends. Writing emits the names in
 * NAMES order and skips roundStartPos and keepWatchedRecordingsAutoThreshold when they are null.
 */
package by.rennelor.iptv4atv.tvinput.service.configs;

import app.base.tvinput.service.config.autovalue.CatchupConfig;

import d.i.a.l_2;
import d.i.a.o_2;
import d.i.a.s;
import d.i.a.v;

import o.d.a.h_2;

public final class TimeShiftConfig_CatchupJsonAdapter extends l_2<TimeShiftConfig.Catchup> {

    public final l_2<Boolean> enabledAdapter;
    public final l_2<Integer> daysIfMissingAdapter;
    public final l_2<h_2> roundStartPosAdapter;
    public final l_2<Boolean> recordingAdapter;
    public final l_2<Boolean> recordingAutoAdapter;
    public final l_2<Long> debounceRecordingAutoMsAdapter;
    public final l_2<Integer> recordingAutoPrefDefaultAdapter;
    public final l_2<h_2> keepWatchedRecordingsAutoThresholdAdapter;

    /**
     * Order matters here, because the read switch uses positions in this array as case numbers
     * (enabled is 0, keepWatchedRecordingsAutoThreshold is 7). Inserting or reordering a name
     * means renumbering the cases as well.
     */
    public static final String[] NAMES = new String[] {
            "enabled",
            "daysIfMissing",
            "roundStartPos",
            "recording",
            "recordingAuto",
            "debounceRecordingAutoMs",
            "recordingAutoPrefDefault",
            "keepWatchedRecordingsAutoThreshold"
    };
    public static final o_2.a_2 OPTIONS = o_2.a_2.a(NAMES);

    /**
     * Only the two h_2 adapters are obtained with d() instead of c(), and those are also the only
     * two fields that f checks for null before writing.
     */
    public TimeShiftConfig_CatchupJsonAdapter(v moshi) {
        enabledAdapter = moshi.a(Boolean.TYPE).c();
        daysIfMissingAdapter = moshi.a(Integer.TYPE).c();
        roundStartPosAdapter = moshi.a(h_2.class).d();
        recordingAdapter = moshi.a(Boolean.TYPE).c();
        recordingAutoAdapter = moshi.a(Boolean.TYPE).c();
        debounceRecordingAutoMsAdapter = moshi.a(Long.TYPE).c();
        recordingAutoPrefDefaultAdapter = moshi.a(Integer.TYPE).c();
        keepWatchedRecordingsAutoThresholdAdapter = moshi.a(h_2.class).d();
    }

    @Override
    public String toString() {
        return "JsonAdapter(TimeShiftConfig.Catchup)";
    }

    @Override
    public TimeShiftConfig.Catchup a(o_2 reader) {
        reader.b();
        // A field never matched in the input keeps whatever builder() set. A name that appears
        // twice ends up with its later value, since each case simply overwrites.
        TimeShiftConfig.Catchup.Builder result = TimeShiftConfig.Catchup.builder();

        while (reader.h()) {
            // Each case casts to CatchupConfig.Builder, which assumes builder() returns that
            // subtype; any other Builder implementation throws ClassCastException here.
            switch (reader.t(OPTIONS)) {
                case 0: {
                    ((CatchupConfig.Builder) result).enabled = enabledAdapter.a(reader);
                    break;
                }
                case 1: {
                    ((CatchupConfig.Builder) result).daysIfMissing = daysIfMissingAdapter.a(reader);
                    break;
                }
                case 2: {
                    ((CatchupConfig.Builder) result).roundStartPos = roundStartPosAdapter.a(reader);
                    break;
                }
                case 3: {
                    ((CatchupConfig.Builder) result).recording = recordingAdapter.a(reader);
                    break;
                }
                case 4: {
                    ((CatchupConfig.Builder) result).recordingAuto = recordingAutoAdapter.a(reader);
                    break;
                }
                case 5: {
                    ((CatchupConfig.Builder) result).debounceRecordingAutoMs = debounceRecordingAutoMsAdapter.a(reader);
                    break;
                }
                case 6: {
                    ((CatchupConfig.Builder) result).recordingAutoPrefDefault = recordingAutoPrefDefaultAdapter.a(reader);
                    break;
                }
                case 7: {
                    ((CatchupConfig.Builder) result).keepWatchedRecordingsAutoThreshold =
                            keepWatchedRecordingsAutoThresholdAdapter.a(reader);
                    break;
                }

                // Index -1 gets two extra reader calls. Any other index outside 0 to 7 matches no
                // case, so the loop just moves on.
                case -1: {
                    reader.u();
                    reader.y();
                }
            }
        }
        reader.e();
        return ((CatchupConfig.Builder) result).build();
    }

    @Override
    public void f(s writer, TimeShiftConfig.Catchup value) {
        // As on the read path, this assumes every Catchup passed in is a CatchupConfig, and the
        // cast throws for any other implementation.
        CatchupConfig catchupConfig = (CatchupConfig) value;

        writer.b();
        writer.i("enabled");
        enabledAdapter.f(writer, catchupConfig.enabled);
        writer.i("daysIfMissing");
        daysIfMissingAdapter.f(writer, catchupConfig.daysIfMissing);
        // A null h_2 value is left out entirely instead of written. Reading that output back
        // therefore finds the name absent, and the builder default applies.
        h_2 roundStartPos = catchupConfig.roundStartPos;
        if (roundStartPos != null) {
            writer.i("roundStartPos");
            roundStartPosAdapter.f(writer, roundStartPos);
        }

        writer.i("recording");
        recordingAdapter.f(writer, catchupConfig.recording);
        writer.i("recordingAuto");
        recordingAutoAdapter.f(writer, catchupConfig.recordingAuto);
        writer.i("debounceRecordingAutoMs");
        debounceRecordingAutoMsAdapter.f(writer, catchupConfig.debounceRecordingAutoMs);
        writer.i("recordingAutoPrefDefault");
        recordingAutoPrefDefaultAdapter.f(writer, catchupConfig.recordingAutoPrefDefault);
        h_2 keepWatchedRecordingsAutoThreshold = catchupConfig.keepWatchedRecordingsAutoThreshold;
        if (keepWatchedRecordingsAutoThreshold != null) {
            writer.i("keepWatchedRecordingsAutoThreshold");
            keepWatchedRecordingsAutoThresholdAdapter.f(writer, keepWatchedRecordingsAutoThreshold);
        }

        writer.g();
    }
}
