/*
 * Immutable ComponentCallbacksConfig with value equality. memoryTrimLevels is required, and the
 * constructor throws NullPointerException without it; configurationChanges may be null, and
 * equals, hashCode and toString all handle that case.
 */
package by.rennelor.mem;

import com.google.common.collect.ImmutableMap;

public final class ComponentCallbacksConfigValue extends ComponentCallbacksConfig {
  public final ImmutableMap<String, Props> memoryTrimLevels;
  public final Props configurationChanges;

  public ComponentCallbacksConfigValue(
      ImmutableMap<String, Props> memoryTrimLevels,
      Props configurationChanges) {
    if (memoryTrimLevels == null) {
      throw new NullPointerException("Null memoryTrimLevels");
    }
    this.memoryTrimLevels = memoryTrimLevels;
    this.configurationChanges = configurationChanges;
  }

  @Override
  public final Props getConfigurationChanges() {
    return configurationChanges;
  }

  @Override
  public final ImmutableMap<String, Props> getMemoryTrimLevels() {
    return memoryTrimLevels;
  }

  @Override
  public final String toString() {
    return "ComponentCallbacksConfig{"
        + "memoryTrimLevels=" + memoryTrimLevels + ", "
        + "configurationChanges=" + configurationChanges
        + "}";
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ComponentCallbacksConfig) {
      ComponentCallbacksConfig that = (ComponentCallbacksConfig) o;
      // Reads the other object through its getters, so any ComponentCallbacksConfig with equal
      // values matches. The null-aware comparison treats two null configurationChanges as equal
      // and a null on only one side as unequal.
      return (this.memoryTrimLevels.equals(that.getMemoryTrimLevels()))
           && (this.configurationChanges == null ? that.getConfigurationChanges() == null : this.configurationChanges.equals(that.getConfigurationChanges()));
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Uses the same multiply-then-xor scheme as equals covers, so equal objects hash alike. A null
    // configurationChanges contributes 0.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= memoryTrimLevels.hashCode();
    h$ *= 1000003;
    h$ ^= (configurationChanges == null) ? 0 : configurationChanges.hashCode();
    return h$;
  }
}
