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

  public interface RowBuilder<T extends RowBuilder<?>> {
  }
}
