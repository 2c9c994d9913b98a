package app.media;

/**
 * Event/Schedule time window.
 */
public interface TimeWindow {

  /**
   * Both keys hold UTC epoch milliseconds, matching the two getters below.
   */
  static final String[] TIME_KEYS = new String[]{"start_time_utc_millis", "end_time_utc_millis"};

  /**
   * Event/Schedule start UTC epoch milliseconds.
   */
  long getStartTimeUtcMillis();

  /**
   * Event/Schedule end UTC epoch milliseconds.
   */
  long getEndTimeUtcMillis();
}
