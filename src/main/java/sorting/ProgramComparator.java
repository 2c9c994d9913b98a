package sorting;

import app.tvcontent.Preview;
import app.media.TimeWindow;

import java.util.Comparator;

/**
 * Orders time windows; kind 2 orders them by start time only, so windows starting together tie.
 */
public final class ProgramComparator implements Comparator<TimeWindow> {

    public final int kind;

    public ProgramComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(TimeWindow first, TimeWindow second) {
        switch (kind) {
            case 2:
                return Long.compare(first.getStartTimeUtcMillis(), second.getStartTimeUtcMillis());
            // Kind 4 orders previews by weight, lowest first (the oldest recent preview first).
            case 4:
                return Integer.compare(((Preview) first).getWeight(), ((Preview) second).getWeight());
            default:
                throw new IllegalStateException("Unknown comparator kind " + kind);
        }
    }
}
