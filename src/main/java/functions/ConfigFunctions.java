package functions;

import by.rennelor.iptv4atv.tvinput.service.configs.ProgramsTableConfig;

import com.google.common.base.Optional;

import io.reactivex.rxjava3.functions.Function;

/**
 * Reads one setting out of a config. Kind 20 gives the memory-trim throttling of the programs
 * table config, as an Optional (MemoryTrimEvents takes an absent one for the defaults).
 */
public final class ConfigFunctions implements Function<Object, Object> {

    public final int kind;

    public ConfigFunctions(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object config) {
        switch (kind) {
            case 20:
                return Optional.fromNullable(((ProgramsTableConfig) config).getTrimMemory());
            default:
                throw new IllegalStateException("Unknown function kind " + kind);
        }
    }
}
