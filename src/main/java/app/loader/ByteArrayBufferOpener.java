package app.loader;

import java.nio.ByteBuffer;

/**
 * Converts Byte arrays into {@link ByteBuffer ByteBuffers}.
 */
public final class ByteArrayBufferOpener implements ByteArrayLoader.ByteArrayOpener<ByteBuffer> {
  @Override
  public Class<ByteBuffer> getDataClass() {
    return ByteBuffer.class;
  }

  @Override
  public ByteBuffer decode(byte[] model) {
    // wrap does not copy the array, so later changes to it show through the buffer.
    return ByteBuffer.wrap(model);
  }
}
