/*
 * Immutable Props holding a single millisecond throttle. Equality holds against any Props with the
 * same throttle value, and hashCode follows that same value.
 */
package by.rennelor.mem;

public final class ThrottleProps extends ComponentCallbacksConfig.Props {
  public final long throttleMs;

  public ThrottleProps(long throttleMs) {
    this.throttleMs = throttleMs;
  }

  @Override
  public final long getThrottleMs() {
    return throttleMs;
  }

  @Override
  public final String toString() {
    return "Props{"
        + "throttleMs=" + throttleMs
        + "}";
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ComponentCallbacksConfig.Props) {
      ComponentCallbacksConfig.Props that = (ComponentCallbacksConfig.Props) o;
      // Compares through getThrottleMs, so any Props implementation with an equal value matches.
      return (this.throttleMs == that.getThrottleMs());
    }
    return false;
  }

  @Override
  public final int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // Folds the 64-bit value into the int hash the same way Long.hashCode does: the high 32 bits
    // are xored with the low 32 bits, and the compound assignment truncates the result to int.
    // Example: 4294967297 (2^32 + 1) contributes 0, because its high and low halves are both 1.
    h$ ^= (throttleMs >>> 32) ^ throttleMs;
    return h$;
  }
}
