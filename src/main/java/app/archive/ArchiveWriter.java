/*
 * Provides a shared logger and the Packer that owns one zip file being written: a file stream
 * wrapped in ByteCountingStream, which is wrapped again in ZipArchiveOutputStream. EntryWriter
 * adds entries through zipOut, reuses the buffer and reads the counting layer's count, and close
 * finishes the archive.
 */
package app.archive;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.IOUtils;
import app.output.ByteCountingStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ArchiveWriter {
   public static final Logger logger = LoggerFactory.getLogger("ArchiveWriter");

   public static final class Packer implements Closeable {
      /**
       * This scratch buffer is shared by every entry written through the packer, so entries must
       * be written one after another.
       */
      public final byte[] buffer = new byte[4096];
      /**
       * ArchiveStep checks this flag before packing each entry.
       */
      public final AtomicBoolean cancelled = new AtomicBoolean(false);
      public final File file;
      public final ByteCountingStream out;
      public final ZipArchiveOutputStream zipOut;

      public Packer(File file) throws FileNotFoundException {
         this.file = file;
         this.out = new ByteCountingStream(new FileOutputStream(file));
         this.zipOut = new ZipArchiveOutputStream(this.out);
      }

      @Override
      public final void close() {
         ArchiveWriter.logger.trace("Closing packer for {}", this.file);
         // The zip stream is closed before the counting stream so its trailing data reaches the
         // file; an error writing it is passed on to the caller.
         try {
            this.zipOut.close();
         } catch (IOException e) {
            throw new UncheckedIOException(e);
         } finally {
            IOUtils.closeQuietly(this.out);
         }
      }
   }
}
