/*
 * A value holder for one recording job: the tuning session, an optional start bookmark, a long
 * returned as the duration and the recording row. It implements the RecordingParams getters.
 * Equality and hashing follow all four fields.
 */
package app.catchup;

import app.tvcontent.Bookmark;
import app.tvcontent.RecordingBase;

import tuning.TuningInfo;

public final class RecordingTask extends RecordingParams {

  // Immutable

  public final TuningInfo session;
  public final Bookmark program;
  public final long startedMs;
  public final RecordingBase recording;

  public RecordingTask(TuningInfo session, Bookmark program, long durationMillis, RecordingBase row) {
    this.session = session;
    this.program = program;
    // The constructor's durationMillis is stored in startedMs and is what getDurationMillis()
    // returns.
    this.startedMs = durationMillis;
    // Only the recording row is null-checked; the session and program are stored as given, and
    // program may be null.
    if (row == null) {
      throw new NullPointerException("Null recording");
    }
    this.recording = row;
  }

  @Override
  public final Bookmark getStartState() {
    return program;
  }

  @Override
  public final RecordingBase getStatusKey() {
    return recording;
  }

  @Override
  public final long getDurationMillis() {
    return startedMs;
  }

  @Override
  public final TuningInfo getSession() {
    return session;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RecordingParams) {
      RecordingParams that = (RecordingParams) o;
      // Compares through RecordingParams getters, so any RecordingParams with the same four values
      // is equal. A null program matches only a null start state.
      return session.equals(that.getSession())
          && (program == null ? that.getStartState() == null : program.equals(that.getStartState()))
          && startedMs == that.getDurationMillis()
          && recording.equals(that.getStatusKey());
    }
    return false;
  }

  @Override
  public final int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= session.hashCode();
    h *= 1000003;
    h ^= (program == null) ? 0 : program.hashCode();
    h *= 1000003;
    // Folds the long into an int by XORing its high and low halves. For startedMs = 0x1_00000002
    // this gives 1 ^ 0x100000002, which truncates to 3.
    h ^= (int) ((startedMs >>> 32) ^ startedMs);
    h *= 1000003;
    h ^= recording.hashCode();
    return h;
  }

  @Override
  public final String toString() {
    return "RecordingTask{tuningInfo=" + session + ", program=" + program + ", startedMs=" + startedMs + ", recording=" + recording + "}";
  }
}
