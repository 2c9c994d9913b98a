package by.rennelor.mem;

import sg.k_2;
import sg.n_2;
import sg.r_2;
import sg.u_2;

public final class ComponentCallbacksConfig_PropsJsonAdapter extends k_2 {

    /**
     * Only throttleMs, at index 0.
     */
    private final static String[] PROPERTY_NAMES = new String[] {"throttleMs"};
    private final static n_2.a_2 PROPERTY_NAMES_OPTIONS = n_2.a_2.a(PROPERTY_NAMES);

    private final k_2<Long> throttleMsAdapter;

    public ComponentCallbacksConfig_PropsJsonAdapter(u_2 moshi) {
        throttleMsAdapter = moshi.a(long.class).c();
    }

    @Override
    public final Object b(n_2 reader) {
        reader.e();
        // A missing throttleMs key reads as 0.
        long throttleMsField = 0L;

        while (reader.u()) {
          switch (reader.f0(PROPERTY_NAMES_OPTIONS)) {
            case 0: {
              // longValue() throws NullPointerException if the adapter yields null.
              throttleMsField = throttleMsAdapter.b(reader).longValue();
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

        // Always produces ThrottleProps, whichever Props subclass was written.
        return new ThrottleProps(
            throttleMsField
        );
    }

    @Override
    public final void f(r_2 writer, Object o) {
        ComponentCallbacksConfig.Props value = (ComponentCallbacksConfig.Props) o;
        writer.e();

        writer.B("throttleMs");
        // throttleMs is always written, boxed to Long for the adapter.
        throttleMsAdapter.f(writer, value.getThrottleMs());

        writer.t();
    }

    @Override
    public final String toString() {
        return "JsonAdapter(ComponentCallbacksConfig.Props)";
    }
}
