package app.sharedconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import app.auth.TaskResultListener;
import app.tvinput.SwitchCallable;
import app.prefs.Pref;
import app.prefs.PreferencesProvider;
import app.services.Analytics;

import java.util.ArrayList;
import java.util.Locale;

import mh.f0_2;

import org.slf4j.Logger;

/**
 * Kind 0 fetches with an interval chosen from the stale flag and the stored app code. Any other
 * kind logs fetch diagnostics and then activates.
 */
public final class RemoteConfigFetcher implements mh.d, f0_2 {

    public final int kind;
    public final FirebaseSharedConfig owner;

    public RemoteConfigFetcher(FirebaseSharedConfig owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void a(vh.e_2.a_2 emitter) {
        switch (kind) {
            case 0: {
                PreferencesProvider preferences = Analytics.component.app.getPreferences();
                // Compared with the stored "shared_config.app_ver.last". The pref defaults to this
                // same code, so a missing pref does not force a fetch.
                Integer currentAppCode = 2787;
                Pref stale = preferences.getBoolean("shared_config.stale", Boolean.FALSE);
                Pref appVerLast = preferences.getInteger("shared_config.app_ver.last", currentAppCode);

                long fetchInterval;
                // A stale push or a different stored app code forces a fetch with interval 0.
                // Otherwise the regular fetchIntervalSeconds applies.
                if ((Boolean) stale.get() || !currentAppCode.equals(appVerLast.get())) {
                    FirebaseSharedConfig.LOG.debug("Shared config cache is outdated. Force update.");
                    fetchInterval = 0L;
                } else {
                    fetchInterval = FirebaseSharedConfig.fetchIntervalSeconds;
                }

                qf.f_2.a_2 settingsBuilder = new qf.f_2.a_2();
                settingsBuilder.a(fetchInterval);
                qf.f_2 fetchSettings = new qf.f_2(settingsBuilder);

                qf.e_2 remoteConfig = owner.remoteConfig;
                Task task = Tasks.call(remoteConfig.b, new SwitchCallable(13, remoteConfig, fetchSettings));
                task
                        .addOnCompleteListener(new TaskResultListener(emitter, 2));
                break;
            }
            default: {
                FirebaseSharedConfig sharedConfig = owner;
                Logger logger = FirebaseSharedConfig.LOG;
                qf.e_2 remoteConfig = sharedConfig.remoteConfig;
                if (logger.isDebugEnabled()) {

                    rf.h_2 info = remoteConfig.d();

                    // Stays -1 when no fetch time is recorded, and is then printed as "-".
                    long sinceLastFetch = -1L;
                    long lastFetchTime = info.a;
                    if (lastFetchTime != -1L) {
                        sinceLastFetch = System.currentTimeMillis() - lastFetchTime;
                    }

                    if (logger.isDebugEnabled()) {
                        rf.h_2 currentInfo = remoteConfig.d();
                        String timeSinceLastFetch = sinceLastFetch >= 0L
                                ? formatDurationHMS(sinceLastFetch)
                                : "-";
                        Object[] fetchSettings = {
                                String.format(Locale.US, "{fetchTimeout=%dsec, minimumFetchInterval=%dsec}",
                                        currentInfo.c.a, currentInfo.c.b),
                                timeSinceLastFetch,
                                stringlizeRequestBucket(info)
                        };
                        // The three array elements fill the three placeholders in order.
                        logger.debug("Fetching remote config (settings: {}). Last fetch: {} ago with status: {}", fetchSettings);
                    }
                }
                remoteConfig
                        .b()
                        .addOnCompleteListener(
                                new TaskResultListener(emitter, 3)
                        );
                break;
            }
        }
    }

    // Formats a non-negative duration with the "HH:mm:ss.SSS" pattern.
    private static String formatDurationHMS(long durationMillis) {
        String format = "HH:mm:ss.SSS";
        if (durationMillis < 0L || durationMillis > Long.MAX_VALUE) {
            throw new IllegalArgumentException("durationMillis must not be negative");
        }

        ArrayList<fl.a_2.a_3> tokens = new ArrayList<>(format.length());
        StringBuilder buffer = null;
        fl.a_2.a_3 previous = null;
        boolean inLiteral = false;
        for (int i = 0; i < format.length(); i++) {
            char ch = format.charAt(i);
            // Text inside single quotes is copied literally until the closing quote.
            if (inLiteral && ch != '\'') {
                buffer.append(ch);
                continue;
            }
            String value = null;
            switch (ch) {
                case '\'':
                    if (inLiteral) {
                        buffer = null;
                        inLiteral = false;
                    } else {
                        buffer = new StringBuilder();
                        tokens.add(new fl.a_2.a_3(buffer));
                        inLiteral = true;
                    }
                    break;
                case 'y':
                    value = "y";
                    break;
                case 'M':
                    value = "M";
                    break;
                case 'd':
                    value = "d";
                    break;
                case 'H':
                    value = "H";
                    break;
                case 'm':
                    value = "m";
                    break;
                case 's':
                    value = "s";
                    break;
                case 'S':
                    value = "S";
                    break;
                default:
                    // Non-pattern characters join the current literal token. A pattern letter
                    // resets the buffer, so later literals start a new token.
                    if (buffer == null) {
                        buffer = new StringBuilder();
                        tokens.add(new fl.a_2.a_3(buffer));
                    }
                    buffer.append(ch);
                    break;
            }
            if (value != null) {
                // A run of the same letter merges into one token, and its count grows with each
                // repeat.
                if (previous != null && previous.a.equals(value)) {
                    previous.b++;
                } else {
                    previous = new fl.a_2.a_3(value);
                    tokens.add(previous);
                }
                buffer = null;
            }
        }
        // An opening quote without a closing one is rejected.
        if (inLiteral) {
            throw new IllegalArgumentException("Unmatched quote in format: ".concat(format));
        }

        fl.a_2.a_3[] parsed = tokens.toArray(new fl.a_2.a_3[tokens.size()]);
        long millis = durationMillis;

        // Units are split off from largest to smallest, and only for letters present in the
        // pattern. Whatever remains stays in the smaller units.
        long days = 0L;
        if (fl.a_2.a_3.a(parsed, "d")) {
            days = millis / 86400000L;
            millis -= 86400000L * days;
        }
        long hours = 0L;
        if (fl.a_2.a_3.a(parsed, "H")) {
            hours = millis / 3600000L;
            millis -= 3600000L * hours;
        }
        long minutes = 0L;
        if (fl.a_2.a_3.a(parsed, "m")) {
            minutes = millis / 60000L;
            millis -= 60000L * minutes;
        }
        long seconds = 0L;
        if (fl.a_2.a_3.a(parsed, "s")) {
            seconds = millis / 1000L;
            millis -= 1000L * seconds;
        }

        StringBuilder out = new StringBuilder();
        boolean lastOutputSeconds = false;
        for (fl.a_2.a_3 token : parsed) {
            Object value = token.a;
            int count = token.b;
            if (value instanceof StringBuilder) {
                out.append(value.toString());
            } else if (value.equals("y")) {
                // Year and month letters always print zero.
                out.append(fl.a_2.a(count, 0L));
                lastOutputSeconds = false;
            } else if (value.equals("M")) {
                out.append(fl.a_2.a(count, 0L));
                lastOutputSeconds = false;
            } else if (value.equals("d")) {
                out.append(fl.a_2.a(count, days));
                lastOutputSeconds = false;
            } else if (value.equals("H")) {
                out.append(fl.a_2.a(count, hours));
                lastOutputSeconds = false;
            } else if (value.equals("m")) {
                out.append(fl.a_2.a(count, minutes));
                lastOutputSeconds = false;
            } else if (value.equals("s")) {
                out.append(fl.a_2.a(count, seconds));
                lastOutputSeconds = true;
            } else if (value.equals("S")) {
                // Millis printed directly after seconds use a width of at least 3.
                if (lastOutputSeconds) {
                    out.append(fl.a_2.a(Math.max(3, count), millis));
                } else {
                    out.append(fl.a_2.a(count, millis));
                }
                lastOutputSeconds = false;
            }
        }
        return out.toString();
    }

    /**
     * Maps the last fetch status code to a log label; unlisted codes give "unknown".
     */
    private static String stringlizeRequestBucket(rf.h_2 info) {
        String result;
        int i = info.b;
        switch (i) {
            case -1:
                result = "success";
                break;
            case 0:
                result = "no_fetch_yet";
                break;
            case 1:
                result = "failure";
                break;
            case 2:
                result = "throttled";
                break;
            default:
                result = "unknown";
                break;
        }
        return result;
    }

    /**
     * Delivers the Boolean result of the remote config call through ResultCompleteListener kind 0.
     */
    @Override
    public void b(bi.b_2.a_2 emitter) {

            owner
                    .remoteConfig
                    .a()
                    .addOnCompleteListener(
                            new ResultCompleteListener(emitter, 0)
                    );
    }
}
