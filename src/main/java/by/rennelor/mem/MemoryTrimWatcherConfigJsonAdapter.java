package by.rennelor.mem;

import java.lang.reflect.Type;

import app.memory.MemoryTrimWatcherConfigValue;

import sb.g0_2;
import sb.k1_2;

import sg.k_2;
import sg.n_2;
import sg.r_2;
import sg.u_2;
import sg.x_2;

/**
 * Both keys are optional: a missing key keeps its default, but an explicit JSON null throws
 * NullPointerException.
 */
public final class MemoryTrimWatcherConfigJsonAdapter extends k_2 {

    /**
     * Array position is the index f0 returns: 0 is processing, 1 is analytics. Keep it in step
     * with the switch.
     */
    private final static String[] PROPERTY_NAMES = new String[] {"processing","analytics"};
    private final static n_2.a_2 PROPERTY_NAMES_OPTIONS = n_2.a_2.a(PROPERTY_NAMES);

    private final k_2<ComponentCallbacksConfig> processingAdapter;
    private final k_2<g0_2<String>> analyticsAdapter;

    public MemoryTrimWatcherConfigJsonAdapter(u_2 moshi) {
        processingAdapter = moshi.a(ComponentCallbacksConfig.class).c();

        Type analyticsType = x_2.e(g0_2.class, String.class);
        analyticsAdapter = moshi.b(analyticsType).c();
    }

    @Override
    public final Object b(n_2 reader) {
        reader.e();
        // Start from the defaults, ComponentCallbacksConfig.DEFAULT and k1_2.r, so a key missing
        // from the JSON keeps them.
        ComponentCallbacksConfig processingField = ComponentCallbacksConfig.DEFAULT;
        if (processingField == null) {
            throw new NullPointerException("Null processing");
        }
        g0_2 analyticsField = k1_2.r;
        if (analyticsField == null) {
            throw new NullPointerException("Null analytics");
        }

        while (reader.u()) {
          switch (reader.f0(PROPERTY_NAMES_OPTIONS)) {
            case 0: {
              processingField = processingAdapter.b(reader);
              // An explicit null for processing throws instead of falling back to the default.
              if (processingField == null) {
                  throw new NullPointerException("Null processing");
              }
              break;
            }
            case 1: {
              analyticsField = analyticsAdapter.b(reader);
              // An explicit null for analytics throws instead of falling back to the default.
              if (analyticsField == null) {
                  throw new NullPointerException("Null analytics");
              }
              break;
            }
            case -1: {
              // Unknown name, skip it.
              reader.i0();
              reader.m0();
              break;
            }
          }
        }
        reader.q();

        if (processingField != null && analyticsField != null) {
            return new MemoryTrimWatcherConfigValue(processingField, analyticsField);
        }
        StringBuilder builder = new StringBuilder();
        if (processingField == null) {
            builder.append(" processing");
        }
        if (analyticsField == null) {
            builder.append(" analytics");
        }
        throw new IllegalStateException("Missing required properties:" + builder);
    }

    @Override
    public final void f(r_2 writer, Object o) {
        MemoryTrimWatcherConfig value = (MemoryTrimWatcherConfig) o;
        writer.e();

        // Both properties are always written, so output always contains both keys.
        writer.B("processing");
        processingAdapter.f(writer, value.getProcessing());

        writer.B("analytics");
        analyticsAdapter.f(writer, value.getAnalytics());

        writer.t();
    }

    @Override
    public final String toString() {
        return "JsonAdapter(MemoryTrimWatcherConfig)";
    }
}
