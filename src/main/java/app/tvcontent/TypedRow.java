package app.tvcontent;

public abstract class TypedRow {
  /**
   * Column order is _id, then type. Any reader indexing by position relies on it.
   */
  public static final String[] PROJECTION = new String[] {
      "_id",
      "type"
  };

  public abstract long getRowId();
  public abstract String getType();

  /**
   * The row id, -1 for a row that is not stored yet.
   */
  public final long getId() {
    return getRowId();
  }

  /**
   * The kind of row (its view class). Rows of different kinds never stand for the same row.
   */
  public final Class<?> getRowKind() {
    return getClass();
  }

  public interface RowBuilder<T extends RowBuilder<?>> {
  }
}
