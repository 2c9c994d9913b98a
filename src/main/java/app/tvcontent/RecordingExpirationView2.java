/*
 * Immutable pair of a recording id and an expiry time in milliseconds, returned through
 * RecordingExpirationView's getters, with equals, hashCode and a text form over both values.
 */
package app.tvcontent;

public final class RecordingExpirationView2 extends RecordingExpirationView {
  public final long recordingId;
  public final long expireMillis;

  public RecordingExpirationView2(long recordingId, long expireMillis) {
    super();

    this.recordingId = recordingId;
    this.expireMillis = expireMillis;
  }

  @Override
  public final long getExpireTimeUtcMillis() {
    return expireMillis;
  }

  @Override
  public final long getId() {
    return recordingId;
  }

  @Override
  public final boolean equals(Object object) {
    boolean ret;

    if (object == this) {
      ret = true;
    } else if (!(object instanceof RecordingExpirationView)) {
      ret = false;
    } else {
      RecordingExpirationView that = (RecordingExpirationView) object;

      // Compares through the getters, so any RecordingExpirationView with the same id and expiry
      // equals this one.
      ret = this.recordingId == that.getId() &&
          this.expireMillis == that.getExpireTimeUtcMillis();
    }

    return ret;
  }

  @Override
  public final int hashCode() {
    int hash = 1;
    hash *= 1000003;
    // Each long folds to an int as Long.hashCode does (id 1 gives 1) and is mixed in by
    // multiplying by 1000003 and then xoring.
    hash ^= (int) (recordingId ^ (recordingId >>> 32));
    hash *= 1000003;
    hash ^= (int) (expireMillis ^ (expireMillis >>> 32));

    return hash;
  }

  @Override
  public final String toString() {
    return new StringBuilder()
        .append("RecordingExpirationView{")
        .append("id=").append(recordingId)
        .append(", expireMs=").append(expireMillis)
        .append("}")
        .toString();
  }
}
