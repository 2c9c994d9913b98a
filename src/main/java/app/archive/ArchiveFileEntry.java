/*
 * Holds an immutable value for one archive entry: its name, a Single that yields its content, its
 * size and its last-modified time, all exposed through the EntrySource accessors. equals and
 * hashCode cover all four fields, so entries can be kept in sets or compared with any EntrySource.
 */
package app.archive;

import java.io.InputStream;

import io.reactivex.rxjava3.core.Single;

public final class ArchiveFileEntry extends EntrySource {
   public final String name;
   public final Single<InputStream> stream;
   public final long size;
   public final long lastModified;

   /**
    * Only name is checked for null; the other arguments are stored as given.
    */
   public ArchiveFileEntry(String name, Single<InputStream> stream, long size, long lastModified) {
      if (name == null) {
         throw new NullPointerException("Null name");
      }
      this.name = name;
      this.stream = stream;
      this.size = size;
      this.lastModified = lastModified;
   }

   @Override
   public final long lastModified() {
      return this.lastModified;
   }

   @Override
   public final String name() {
      return this.name;
   }

   @Override
   public final long size() {
      return this.size;
   }

   @Override
   public final Single<InputStream> openStream() {
      return this.stream;
   }

   @Override
   public final boolean equals(Object other) {
      if (other == this) {
         return true;
      }
      // Equality is judged through the EntrySource accessors, so any EntrySource with the same
      // four values counts as equal; the stream values are compared with their own equals.
      if (other instanceof EntrySource) {
         EntrySource entry = (EntrySource) other;
         return this.name.equals(entry.name())
               && this.stream.equals(entry.openStream())
               && this.size == entry.size()
               && this.lastModified == entry.lastModified();
      }
      return false;
   }

   @Override
   public final int hashCode() {
      // Fields are mixed in a fixed order with the multiplier 1000003. Each long is folded to an
      // int by XOR of its high and low halves; for example size 5 gives 5 ^ 0 = 5, so any size
      // under 2^32 hashes as its low word.
      int hash = ((this.name.hashCode() ^ 1000003) * 1000003 ^ this.stream.hashCode()) * 1000003;
      long size = this.size;
      long lastModified = this.lastModified;
      return (hash ^ (int) (size ^ size >>> 32)) * 1000003 ^ (int) (lastModified ^ lastModified >>> 32);
   }

   @Override
   public final String toString() {
      return new StringBuilder("ArchiveFileEntry{name=").append(this.name).append(", stream=").append(this.stream)
            .append(", size=").append(this.size).append(", lastModified=").append(this.lastModified).append("}").toString();
   }
}
