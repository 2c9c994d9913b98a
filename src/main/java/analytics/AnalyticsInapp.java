package analytics;

import app.tracing.Traces;

import by.rennelor.iptv4atv.ui.settings.SettingsCatchupFragment;
import by.rennelor.soltedor.R;

import perf.PerfTracer;

/**
 * Puts the result of a traced single on its trace. Kind 1, the only one made: the catch-up info
 * of the catch-up settings screen.
 */
public final class AnalyticsInapp implements Traces.TraceResultCallback {

    public final int kind;

    public AnalyticsInapp(int kind) {
        this.kind = kind;
    }

    @Override
    public void onResult(PerfTracer.PerfTrace trace, Object result, Throwable error) {
        // A null result counts as failure, whatever the error.
        final boolean success = result != null;
        trace.putMetric(R.string.fb_perf_success, success ? 1L : 0L);

        if (success) {
            SettingsCatchupFragment.RecordingAutoOption info = (SettingsCatchupFragment.RecordingAutoOption) result;
            trace.putMetric(R.string.fb_perf_settings_catchup_info_channels, info.getFirstValue());
            trace.putMetric(R.string.fb_perf_settings_catchup_info_max_days, info.getSecondValue());
        }
    }
}
