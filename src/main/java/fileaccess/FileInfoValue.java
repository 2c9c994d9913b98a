/*
 * Immutable value holding a file with its size and last-modified time, implementing
 * UriFiles.FileInfo with equality over all three fields.
 */
package fileaccess;

import java.io.File;

public final class FileInfoValue extends UriFiles.FileInfo {
  public final File file;
  public final long size;
  public final long lastModified;
  public FileInfoValue(File file, long size, long lastModified) {
    if (file == null) {
      throw new NullPointerException("Null file");
    }
    this.file = file;
    this.size = size;
    this.lastModified = lastModified;
  }
  @Override
  public final File getFile() {
    return file;
  }
  @Override
  public final long getLastModified() {
    return lastModified;
  }
  @Override
  public final long getSize() {
    return size;
  }
  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Equality accepts any FileInfo, not only this class, and compares through the getters, so
    // another implementation with the same three values is equal.
    if (o instanceof UriFiles.FileInfo) {
      UriFiles.FileInfo that = (UriFiles.FileInfo) o;
      return this.file.equals(that.getFile())
          && this.size == that.getSize()
          && this.lastModified == that.getLastModified();
    }
    return false;
  }
  @Override
  public final int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= file.hashCode();
    h$ *= 1000003;
    // Folds the 64-bit size into 32 bits by xoring its high and low halves; lastModified below is
    // folded the same way.
    h$ ^= (int) ((size >>> 32) ^ size);
    h$ *= 1000003;
    h$ ^= (int) ((lastModified >>> 32) ^ lastModified);
    return h$;
  }

  @Override
  public final String toString() {
    return "FileInfo{"
        + "file=" + file + ", "
        + "size=" + size + ", "
        + "lastModified=" + lastModified
        + "}";
  }
}
