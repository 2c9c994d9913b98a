/*
 * Copies one input stream into the packer's zip archive as a single entry and returns whether the
 * copy was cut short. It runs as a map step on the entry's stream Single, so the copy happens on
 * subscription. The limit is checked against the packer's output count before each chunk is
 * written.
 */
package app.archive;

import java.io.IOException;
import java.io.InputStream;

import app.files.StreamDescriptor;
import io.reactivex.rxjava3.functions.Function;
import app.output.ByteCountingStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

public final class EntryWriter implements Function {
    public final String name;
    public final StreamDescriptor descriptor;
    public final ArchiveWriter.Packer packer;
    public final long limit;

    public EntryWriter(String name, StreamDescriptor descriptor, ArchiveWriter.Packer packer, long limit) {
        this.name = name;
        this.descriptor = descriptor;
        this.packer = packer;
        this.limit = limit;
    }

    @Override
    public final Object apply(Object object) throws IOException {
        ArchiveWriter.Packer packer = this.packer;
        InputStream inputStream = (InputStream) object;
        ZipArchiveEntry entry = new ZipArchiveEntry(this.name);
        StreamDescriptor streamDescriptor = this.descriptor;
        // -1 marks an unknown size or time, and in that case the zip library's default is left in
        // place.
        if (streamDescriptor.getSize() != -1L) {
            entry.setSize(streamDescriptor.getSize());
        }
        if (streamDescriptor.getLastModified() != -1L) {
            entry.setTime(streamDescriptor.getLastModified());
        }
        byte[] buffer = packer.buffer;
        boolean truncated;
        try {
            packer.zipOut.putArchiveEntry(entry);
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    truncated = false;
                    break;
                }
                // The check comes before the write, so the chunk that crosses the limit is still
                // written. For example, with limit 10,000 and a count of 9,000, a full 4,096-byte
                // chunk goes through and only a later read can trip the check.
                long written;
                ByteCountingStream out = packer.out;
                synchronized (out) {
                    written = out.count;
                }
                // A limit of zero or less means no limit
                if (limit <= 0L || written <= limit) {
                    packer.zipOut.write(buffer, 0, read);
                    continue;
                }
                ArchiveWriter.logger.warn("Reached the limit with {} bytes written", written);
                // The marker stands in for the unread remainder, which is left in the input
                // stream.
                packer.zipOut.write("\n\n<TRUNCATED>".getBytes());
                truncated = true;
                break;
            }
        } catch (Throwable e) {
            // The entry is closed even on failure so the zip stream is ready for the next entry or
            // for close; the original error is then rethrown.
            packer.zipOut.closeArchiveEntry();
            throw e;
        }
        packer.zipOut.closeArchiveEntry();
        return truncated;
    }
}
