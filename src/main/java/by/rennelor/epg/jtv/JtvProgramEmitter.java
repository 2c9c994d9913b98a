/*
 * Generator callback that emits at most one JtvProgram per call from the streams in a
 * JtvParseState. The first call reads the NDX chunk count. Each call then reads one NDX chunk,
 * reads its title from PDT and emits the program. It completes once no chunks remain, and IO
 * errors are logged and passed to onError. The headerPending field ties each instance to a single
 * parse.
 */
package by.rennelor.epg.jtv;

import checks.Assertions;

import app.epg.JtvProgram;
import app.epg.NdxChunk;

import java.io.IOException;
import java.io.InputStream;

import io.reactivex.rxjava3.core.Emitter;

import io.reactivex.rxjava3.functions.BiConsumer;

public final class JtvProgramEmitter implements BiConsumer<JtvParserRx.JtvParseState, Emitter<JtvProgram>> {

  public boolean headerPending = true;

  @Override
  public final void accept(JtvParserRx.JtvParseState state,
                           Emitter<JtvProgram> emitter) {

    // Every call must run on the same thread as the state's checker, because the readers and
    // counters are shared, unsynchronized state.
    state.checker.assertSameThread();

    JtvParser.NdxReader ndxReader = state.ndxReader;
    try {
      if (headerPending) {
        // each NDX file starts with 2 bytes holding the number of chunks in it
        Assertions.checkState(ndxReader.remainingChunks == -1);
        InputStream input = ndxReader.input;
        // The count is stored low byte first. For example, bytes 0x2C 0x01 give 0x2C + (0x01 << 8)
        // = 300 chunks.
        Assertions.checkArgument((ndxReader.remainingChunks =
            ((Assertions.readByte(input) & 0xff) << 0) + ((Assertions.readByte(input) & 0xff) << 8)) >= 0);
        headerPending = false;
      }

      NdxChunk chunk = ndxReader.next();

      if (chunk != null) {
        long startTimeMs = chunk.startTimeMs;
        // A start time that is equal to or earlier than the previous one is counted as bad, but
        // the program is still emitted. The first program is compared with 0.
        if (startTimeMs <= state.lastStart) {
          state.badStartCount++;
        }

        state.lastStart = startTimeMs;
        String title = state.pdtReader.readTitle(chunk).title;
        emitter.onNext(new JtvProgram(title, startTimeMs));
      }
    } catch (IOException ex) {
      JtvParserRx.LOG.error("Error while parsing jtv" + '\n', ex);
      emitter.onError(ex);
      // Returning here keeps onComplete from following onError.
      return;
    }

    // This is also reached when next() returns null after an early end of file, and on the first
    // call for a file whose count is 0.
    if (ndxReader.remainingChunks == 0) {
      if (state.badStartCount > 0) {
        JtvParserRx.LOG.warn("{} programs have issues with start time. Action applied: {}",
            state.badStartCount, JtvParser.START_TIME_ACTIONS[2]);
      }
      emitter.onComplete();
    }
  }
}
