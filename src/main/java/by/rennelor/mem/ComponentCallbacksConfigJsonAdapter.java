package by.rennelor.mem;

import java.lang.reflect.Type;

import sb.b0_2;

import sg.k_2;
import sg.n_2;
import sg.r_2;
import sg.u_2;
import sg.x_2;

/**
 * JSON adapter for ComponentCallbacksConfig. Unlike the MemoryTrimWatcherConfig adapter, keys
 * absent from the JSON stay null and take no default.
 */
public final class ComponentCallbacksConfigJsonAdapter extends k_2 {

    /**
     * Array position is the index f0 returns: 0 is memoryTrimLevels, 1 is configurationChanges.
     * Reorder together with the switch.
     */
    private final static String[] PROPERTY_NAMES = new String[] {"memoryTrimLevels","configurationChanges"};
    private final static n_2.a_2 PROPERTY_NAMES_OPTIONS = n_2.a_2.a(PROPERTY_NAMES);

    private final k_2<b0_2<String, ComponentCallbacksConfig.Props>> memoryTrimLevelsAdapter;
    private final k_2<ComponentCallbacksConfig.Props> configurationChangesAdapter;

    public ComponentCallbacksConfigJsonAdapter(u_2 moshi) {
        Type memoryTrimLevelsType = x_2.e(b0_2.class, String.class, ComponentCallbacksConfig.Props.class);
        memoryTrimLevelsAdapter = moshi.b(memoryTrimLevelsType).c();

        configurationChangesAdapter = moshi.a(ComponentCallbacksConfig.Props.class).d();
    }

    @Override
    public final Object b(n_2 reader) {
        b0_2<String, ComponentCallbacksConfig.Props> memoryTrimLevelsField = null;
        ComponentCallbacksConfig.Props configurationChangesField = null;

        reader.e();
        while (reader.u()) {
          switch (reader.f0(PROPERTY_NAMES_OPTIONS)) {
            case 0: {
              memoryTrimLevelsField = memoryTrimLevelsAdapter.b(reader);
              break;
            }
            case 1: {
              configurationChangesField = configurationChangesAdapter.b(reader);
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

        // If memoryTrimLevels was absent, the constructor throws NullPointerException.
        // configurationChanges may stay null.
        return new ComponentCallbacksConfigValue(
            memoryTrimLevelsField,
            configurationChangesField
        );
    }

    @Override
    public final void f(r_2 writer, Object o) {
        ComponentCallbacksConfig value = (ComponentCallbacksConfig) o;
        writer.e();

        // memoryTrimLevels is always written. configurationChanges is written only when non-null,
        // so a null reads back as an absent key.
        writer.B("memoryTrimLevels");
        memoryTrimLevelsAdapter.f(writer, value.getMemoryTrimLevels());

        ComponentCallbacksConfig.Props configurationChanges = value.getConfigurationChanges();
        if (configurationChanges != null) {
            writer.B("configurationChanges");
            configurationChangesAdapter.f(writer, configurationChanges);
        }

        writer.t();
    }

    @Override
    public final String toString() {
        return "JsonAdapter(ComponentCallbacksConfig)";
    }
}
