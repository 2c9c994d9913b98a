/*
 * Immutable value holder behind ResourceSelectorConfig. It keeps the picker modes and the two
 * flags and gives them value equality, hashing and a readable string.
 */
package by.rennelor.iptv4atv.ui.setup.configs;

import com.google.common.collect.ImmutableList;

public abstract class ResourceSelectorConfigValue extends ResourceSelectorConfig {
  public final boolean convertToFileUri;
  public final ImmutableList<PickerMode> modes;
  public final boolean storeContentCopy;

  public ResourceSelectorConfigValue(ImmutableList<PickerMode> modes, boolean convertToFileUri, boolean storeContentCopy) {
    // Modes may not be null, so equals and hashCode can call it directly. An empty list is
    // accepted.
    if (modes == null) {
      throw new java.lang.NullPointerException("Null modes");
    }
    this.modes = modes;
    this.convertToFileUri = convertToFileUri;
    this.storeContentCopy = storeContentCopy;
  }

  @Override
  public final boolean convertToFileUri() {
    return convertToFileUri;
  }

  @Override
  public final ImmutableList<PickerMode> modes() {
    return modes;
  }

  @Override
  public final boolean storeContentCopy() {
    return storeContentCopy;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    } else if (o instanceof ResourceSelectorConfig) {
      ResourceSelectorConfig that = (ResourceSelectorConfig) o;
      return modes.equals(that.modes())
        && convertToFileUri == that.convertToFileUri()
        && storeContentCopy == that.storeContentCopy();
    }
    return false;
  }

  @Override
  public final int hashCode() {
    int h$ = 1;
    // Each field is mixed in turn by multiplying by 1000003 and XOR-ing its hash, with 1231 and
    // 1237 standing for true and false.
    h$ *= 1000003;
    h$ ^= modes.hashCode();
    h$ *= 1000003;
    h$ ^= convertToFileUri ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= storeContentCopy ? 1231 : 1237;
    return h$;
  }

  @Override
  public final String toString() {
    return "ResourceSelectorConfig{"
        + "modes=" + modes + ", "
        + "convertToFileUri=" + convertToFileUri + ", "
        + "storeContentCopy=" + storeContentCopy
        + "}";
  }
}
