package binding;

/**
 * A session that hands its time-shift controller to TimeShiftListener objects.
 */
public interface TimeShiftHost {
}
