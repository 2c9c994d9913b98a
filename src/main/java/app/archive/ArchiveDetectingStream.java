/*
 * Guesses an archive or compression format from the leading bytes of a buffered stream without
 * consuming them, and returns a short format name or null. detect first asks detectByMagic, which
 * tests the first 12 bytes against a fixed sequence of signatures and returns on the first hit.
 * Only if no signature matches does detect look for a dump header and then a tar header. Every
 * probe marks the stream, reads ahead and resets, so the caller's stream is left at its start for
 * whoever reads it next.
 */
package app.archive;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.AbstractCollection;

import lifecycle.LifecycleBinder;
import checks.Assertions;
import app.formats.SevenZipMagic;
import org.apache.commons.compress.utils.IOUtils;

import com.google.common.collect.ImmutableSet;

import org.apache.commons.compress.archivers.ar.ArArchiveInputStream;
import org.apache.commons.compress.archivers.cpio.CpioArchiveInputStream;
import org.apache.commons.compress.archivers.jar.JarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.pack200.Pack200CompressorInputStream;
import org.apache.commons.compress.compressors.snappy.FramedSnappyCompressorInputStream;

public final class ArchiveDetectingStream extends BufferedInputStream {
   static {
      // Set of all format names; it is built but not kept
      AbstractCollection magicFormats = ImmutableSet.of("zip", "jar", "ar", "cpio", "arj", "7z",
            new String[]{"gz", "lzma", "bzip2", "xz", "pack200", "snappy-framed", "z"});
      ImmutableSet headerFormats = ImmutableSet.of("dump", "tar");
      ImmutableSet.Builder builder = ImmutableSet.builderWithExpectedSize(magicFormats.size() + 2);
      builder.addAll(magicFormats);
      builder.addAll(headerFormats);
      builder.build();
   }

   /**
    * The 512-byte buffer is reused by every probe and is sized for one tar header block;
    * detectByMagic only fills its first 12 bytes.
    */
   public static String detect(BufferedInputStream stream) throws IOException {
      byte[] buffer = new byte[512];
      Assertions.checkState(stream.markSupported());
      // A signature hit is returned at once; the dump and tar probes run only when detectByMagic
      // returns null.
      String format = detectByMagic(stream, buffer);
      if (format == null) {
         stream.mark(32);
         // readFully stops early at end of stream, so read can be under 32, and then the dump test
         // is skipped entirely.
         int read = IOUtils.readFully(stream, buffer, 0, 32);
         stream.reset();
         boolean dump = false;
         if (read >= 32) {
            if (read >= 1024) {
               dump = LifecycleBinder.isDumpHeader(buffer);
            } else if (60012 == LifecycleBinder.readInt(24, buffer)) {
               // magic number of the dump format at offset 24
               dump = true;
            }
         }
         if (dump) {
            format = "dump";
         } else {
            // The mark limit equals the read length, so reset is still valid after a whole
            // 512-byte tar header has been read ahead.
            stream.mark(512);
            int tarRead = IOUtils.readFully(stream, buffer, 0, 512);
            stream.reset();
            // When the library's tar check fails, a full 512-byte block still gets a second chance
            // below; a shorter stream cannot hold a tar header and is rejected.
            if (!TarArchiveInputStream.matches(buffer, tarRead)) {
               if (tarRead < 512) {
                  return null;
               }
               // Fall back to parsing the first tar header
               try (TarArchiveInputStream tarStream = new TarArchiveInputStream(new ByteArrayInputStream(buffer), null)) {
                  if (!tarStream.getNextTarEntry().isCheckSumOK()) {
                     return null;
                  }
               } catch (Exception e) {
                  return null;
               }
            }
            format = "tar";
         }
      }
      return format;
   }

   /**
    * Returns the first format whose test passes, so the order of tests decides which name wins.
    * read can be below 12 on a short stream, and every hand-written test checks read first so
    * bytes past the end of input are never compared.
    */
   public static String detectByMagic(BufferedInputStream stream, byte[] buffer) throws IOException {
      Assertions.checkArgument(stream.markSupported());
      Assertions.checkArgument(buffer.length >= 12);
      stream.mark(12);
      int read = IOUtils.readFully(stream, buffer, 0, 12);
      stream.reset();
      if (ZipArchiveInputStream.matches(buffer, read)) {
         return "zip";
      }
      if (read >= 2 && buffer[0] == 31 && buffer[1] == -117) {
         return "gz";
      }
      if (JarArchiveInputStream.matches(buffer, read)) {
         return "jar";
      }
      if (ArArchiveInputStream.matches(buffer, read)) {
         return "ar";
      }
      if (CpioArchiveInputStream.matches(buffer, read)) {
         return "cpio";
      }
      if (read >= 2 && (buffer[0] & 0xff) == 96 && (buffer[1] & 0xff) == 234) {
         return "arj";
      }
      // This matches only when all six leading bytes equal SevenZipMagic.SIGNATURE, so input
      // shorter than six bytes never matches.
      boolean sevenZip = false;
      if (read >= 6) {
         sevenZip = true;
         for (int i = 0; i < 6; i++) {
            if (buffer[i] != SevenZipMagic.SIGNATURE[i]) {
               sevenZip = false;
               break;
            }
         }
      }
      if (sevenZip) {
         return "7z";
      }
      if (read >= 3 && buffer[0] == 93 && buffer[1] == 0 && buffer[2] == 0) {
         return "lzma";
      }
      if (BZip2CompressorInputStream.matches(buffer, read)) {
         return "bzip2";
      }
      // This is the same six-byte comparison, made against the XZ library's header magic.
      boolean xz = false;
      if (read >= 6) {
         xz = true;
         for (int i = 0; i < 6; i++) {
            if (buffer[i] != org.tukaani.xz.XZ.HEADER_MAGIC[i]) {
               xz = false;
               break;
            }
         }
      }
      if (xz) {
         return "xz";
      }
      boolean pack200 = Pack200CompressorInputStream.matches(buffer, read);
      if (pack200) {
         return "pack200";
      }
      if (FramedSnappyCompressorInputStream.matches(buffer, read)) {
         return "snappy-framed";
      }
      if (read > 3 && buffer[0] == 31 && buffer[1] == -99) {
         return "z";
      }
      return null;
   }

   protected ArchiveDetectingStream() {
      super(null);
   }
}
