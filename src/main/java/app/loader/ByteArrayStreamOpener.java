/*
 * Each decode returns a fresh stream over the caller's array without copying it, so later changes
 * to the array show through; getDataClass reports InputStream.
 */
package app.loader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Converts Byte arrays into {@link ByteArrayInputStream ByteArrayInputStreams}.
 */
public final class ByteArrayStreamOpener implements ByteArrayLoader.ByteArrayOpener<InputStream> {
  @Override
  public Class<InputStream> getDataClass() {
    return InputStream.class;
  }

  @Override
  public InputStream decode(byte[] model) {
    return new ByteArrayInputStream(model);
  }
}
