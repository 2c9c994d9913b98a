package functions;

import app.epg.ProgramEntry;

import com.google.common.base.Function;

/**
 * Key of an item for an ordering; {@link #kind} selects which key {@link #apply(Object)} takes.
 */
public final class KeyFunction implements Function<Object, Comparable> {

    public final int kind;

    public KeyFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public Comparable apply(Object input) {
        switch (kind) {
            // Programs of a guide are ordered by their start time.
            case 6:
            default:
                return ((ProgramEntry) input).getStartTimeMs();
        }
    }
}
