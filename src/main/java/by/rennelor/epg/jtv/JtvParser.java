package by.rennelor.epg.jtv;

import app.tvplayer.ByteBufferList;

import checks.Assertions;

import app.epg.NdxChunk;
import app.epg.PdtChunk;

import app.files.CodecInfo;

import functions.KeyFunction;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import com.google.common.collect.Ordering;

import org.apache.commons.io.IOUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parser of jtv files. Used to extract programs data.
 */
public final class JtvParser {

  public static final Logger LOG = LoggerFactory.getLogger("JtvParser");

  /**
   * The emitter reports index 2 as the action applied to bad start times.
   */
  public static final String[] START_TIME_ACTIONS = { "none", "ignore", "sort" };
  public static final byte[] MAGIC_HEADER;

  static {
    Ordering naturalOrder = Ordering.natural();
    // the ordering is created but not stored
    naturalOrder.onResultOf(new KeyFunction(6));

    // 23 ASCII characters plus three line feeds make 26 bytes, compared byte for byte against the
    // start of a PDT file.
    MAGIC_HEADER = new StringBuilder()
        .append("JTV 3.x TV Program Data")
        .append('\n')  // new line
        .appendCodePoint(10) // empty line
        .appendCodePoint(10)
        .toString().getBytes(StandardCharsets.US_ASCII);
  }

  /**
   * Reads out title from PDT stream.
   */
  public static final class PdtReader {

    /**
     * Title length and strings are of variable size,
     * so we are going to reuse it to prevent lots of allocations.
     */
    public final ByteBufferList buffer = new ByteBufferList(64, 2);

    /**
     * A flag that is indicating that header is checked.
     */
    public boolean headerChecked = false;

    public final CodecInfo input;

    /**
     * Charset to use when decoding PDT strings.
     */
    public final String charsetName;

    /**
     * Open PDT file for a further parsing.
     *
     * @param input       stream with PDT opened.
     * @param charsetName charset to decode PDT file strings.
     */
    public PdtReader(InputStream input, String charsetName) {
      // Backward jumps in readTitle need mark support, and BufferedInputStream always provides it.
      if (!input.markSupported()) {
        input = new BufferedInputStream(input);
      }
      this.input = new CodecInfo(input);
      this.charsetName = charsetName;
    }

    /**
     * Reads out a program title from current position of PDT.
     *
     * @param chunk NDX chunk with all the info necessary to navigate to correct PDT chunk
     *              and jump to the program title.
     * @return {@link PdtChunk} structure.
     * @throws IOException on IO error.
     */
    public final PdtChunk readTitle(NdxChunk chunk) throws IOException {

      // make sure we check the magic header.
      if (!headerChecked) {
        headerChecked = true;

        // The header is checked only once, before the first title. An offset inside the header
        // area means no header is read at all.
        if (chunk.byteOffsetInPdt < MAGIC_HEADER.length) {
          LOG.warn("PDT title offset points to magic header area. No header?");

        } else {
          try {
            JtvParser.readAndCheckHeader(input, buffer);

          } catch (MissingPdtHeaderException e) {
            // A missing header is tolerated. The header bytes were still consumed and counted in
            // position, so the skip below stays correct.
            LOG.warn("PDT magic header is missing. Workaround is enabled: ignoring.");
          }
        }
      }

      // Jump to a specified position.
      int position = input.level;
      int toSkip;
      // Going backward resets to the stream mark and skips from there, so toSkip becomes the full
      // offset counted from where reset returns.
      if (chunk.byteOffsetInPdt < position) {
        // Can we move backward?
        int markLimit;
        if (!((InputStream) input.codec).markSupported() || (markLimit = input.profile) == 0) {
          throw new IOException("Can't move backward in stream. Mark is not available");
        }
        // Beyond the mark limit the mark may be invalid, so rewinding is refused.
        if (input.level > markLimit) {
          throw new IOException("Cab not return in stream from " + input.level
              + " position to " + chunk.byteOffsetInPdt + ". Mark limit is " + input.profile + ".");
        }
        ((InputStream) input.codec).reset();
        toSkip = chunk.byteOffsetInPdt;
      } else {
        toSkip = chunk.byteOffsetInPdt - position;
      }

      if (toSkip != 0) {
        InputStream stream = (InputStream) input.codec;
        long count = toSkip;
        if (count < 0L) {
          throw new IllegalArgumentException("Bytes to skip must not be negative: " + count);
        }
        long skipped = IOUtils.skip(stream, count);
        if (skipped != count) {
          throw new EOFException("Bytes to skip: " + count + " actual: " + skipped);
        }
        input.level = chunk.byteOffsetInPdt;
      }

      // Find out charset.
      Charset charset = charsetName != null
          ? Charset.forName(charsetName)
          : Charset.defaultCharset();

      // Read variable-length title (little endian length first).
      int lowByte = ((InputStream) input.codec).read();
      if (lowByte == -1) {
        throw new EOFException("Bytes to read: 1");
      }
      input.level++;
      // Title length is 16-bit little endian, low byte first. For example, bytes 0x0A then 0x01
      // give 10 + 256 = 266.
      int low = (byte) lowByte & 0xff;
      int highByte = ((InputStream) input.codec).read();
      if (highByte == -1) {
        throw new EOFException("Bytes to read: 1");
      }
      input.level++;
      int programTitleLength = (((byte) highByte & 0xff) << 8) + low;

      // The shared buffer only grows. Titles can be up to 65535 bytes.
      buffer.ensureCapacity(programTitleLength);
      byte[] titleBytes = (byte[]) buffer.buffer;
      IOUtils.readFully((InputStream) input.codec, titleBytes, 0, programTitleLength);
      input.level += programTitleLength;
      // Only the first programTitleLength bytes are decoded, because the buffer may hold leftovers
      // past them.
      String programTitle = new String(titleBytes, 0, programTitleLength, charset);

      return new PdtChunk(programTitle);
    }
  }

  /**
   * Reads out NDX chunks from NDX stream.
   */
  public static final class NdxReader {

    public final InputStream input;

    /**
     * Number of (remaining) chunks in stream.
     * -1 means unknown,
     *  0 means EOF,
     *  > 0 means some chunks are left to read.
     */
    public int remainingChunks = -1;

    /**
     * lastOffset holds the raw 16-bit offset of the previous chunk. offsetBase adds 65536 for each
     * detected wraparound.
     */
    public int lastOffset = 0;
    public int offsetBase = 0;

    /**
     * Open NDX file for a further parsing.
     *
     * @param input stream with NDX opened.
     */
    public NdxReader(InputStream input) {
      this.input = input;
    }

    /**
     * Reads out a next chunk present in NDX stream.
     *
     * @return next {@link NdxChunk} or {@code null} when EOF is reached.
     * @throws IOException if not all bytes could be read.
     */
    public final NdxChunk next() throws IOException {
      // Calls after the end return null instead of failing.
      final boolean eof = remainingChunks == 0;
      if (eof) {
        // this method was called one more time after end. Ignore this case.
        return null;
      }

      // The chunk count must have been read into remainingChunks before the first call.
      Assertions.checkState(remainingChunks > 0);

      final NdxChunk result;

      try {
        // each chunk has 2 bytes of padding
        long padding = IOUtils.skip(input, 2L);

        if (padding != 2) {
          throw new EOFException("Unexpected EOF. Failed to read " + 2 + " padding bytes");
        }

        // Time is stored in 10^-7 seconds since January 1, 1601 UTC. Convert it to unix milliseconds:
        // 11644473600000 is the amount of milliseconds between January 1, 1601 and January 1, 1970.
        long startTimeMs = (org.apache.commons.io.EndianUtils.readSwappedUnsignedInteger(input) | org.apache.commons.io.EndianUtils.readSwappedUnsignedInteger(input) << 32)
            / 10000L - 11644473600000L;
        // The offset is 16-bit little endian, so it wraps after 65535. The overflow handling below
        // undoes that.
        int offset = ((Assertions.readByte(input) & 0xff) << 0) + ((Assertions.readByte(input) & 0xff) << 8);
        result = new NdxChunk(offset, startTimeMs);

        // The count drops only after a full chunk was read, so a partial chunk leaves it unchanged
        // for the EOF check.
        --remainingChunks;

      } catch (EOFException e) {
        // An NDX file with offset overflow may end earlier than its header says.
        if (remainingChunks > 0 && lastOffset > 63487) {

          LOG.warn("Got EOF early. Looks like offset overflow in NDX file. Last offset: {} chunks left: {}. Finish parsing.",
              lastOffset, remainingChunks);

          // mark parsing as finished
          remainingChunks = 0;
          return null;
        }

        throw e;
      }

      int newOffset = result.byteOffsetInPdt;

      if (newOffset < lastOffset) {
        // A drop from above 63487 to below 2048 is taken as a wrap. For example, 65000 then 300
        // gives 65536 + 300 = 65836. Other backward moves are only logged and kept as they are.
        if (lastOffset > 63487 && newOffset < 2048) {
          // Offset integer overflow around 65536 value.
          LOG.warn("Offset overflow in NDX file. Current offset: {} PDT offset: {}. Applying workaround.",
              lastOffset, newOffset);

          offsetBase += (1 << 16);

        } else {
          LOG.warn("PDT offset goes backward. Current: {} new: {}.", lastOffset, newOffset);
        }
      }

      // lastOffset stays raw so the next comparison is made within the same 16-bit range.
      lastOffset = newOffset;
      int newPdtOffset = offsetBase + newOffset;
      // The chunk is reused as long as no wrap has been applied.
      return newPdtOffset == newOffset
          ? result
          : new NdxChunk(newPdtOffset, result.startTimeMs);
    }
  }

  /**
   * Reads out PDT file header from its current position.
   *
   * @param input  PDT stream.
   * @param buffer temporary array to use when reading the header.
   * @throws IOException on IO error.
   */
  public static void readAndCheckHeader(CodecInfo input, ByteBufferList buffer)
      throws MissingPdtHeaderException, IOException {

    // Always consumes the full header length and advances position, even when the bytes do not
    // match.
    byte[] magicHeader = MAGIC_HEADER;
    buffer.ensureCapacity(magicHeader.length);
    byte[] bytes = (byte[]) buffer.buffer;

    int length = magicHeader.length;

    IOUtils.readFully((InputStream) input.codec, bytes, 0, length);
    input.level += length;

    boolean equal = true;
    if (magicHeader != bytes) {
      if (bytes == null) {
        equal = false;
      } else {
        Assertions.checkArgument(magicHeader.length >= length,
            "Out of bounds. Length: %d. Actual: %d", length, magicHeader.length);
        Assertions.checkArgument(bytes.length >= length,
            "Out of bounds. Length: %d. Actual: %d", length, bytes.length);
        for (int i = 0; i < length; i++) {
          if (magicHeader[i] != bytes[i]) {
            equal = false;
            break;
          }
        }
      }
    }

    if (!equal) {
      // PDT header is missing.
      throw new MissingPdtHeaderException();
    }
  }

  /**
   * Exception that means that parsing of title failed.
   */
  public static class ParseException extends Exception {

    public ParseException() {
      super("PDT magic header is missing");
    }
  }

  /**
   * Exception that is thrown when PDT file has no header.
   */
  public static class MissingPdtHeaderException extends ParseException {
  }
}
