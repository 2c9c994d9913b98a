package app.playlist.install;

/**
 * The outcome of one load: the value, or the error that stopped it.
 */
public final class LoadResult<T> {

    public final T value;
    public final Throwable error;

    private LoadResult(T value, Throwable error) {
        this.value = value;
        this.error = error;
    }

    public static <T> LoadResult<T> success(T value) {
        return new LoadResult<>(value, null);
    }

    public static <T> LoadResult<T> failure(Throwable error) {
        return new LoadResult<>(null, error);
    }

    public T getValue() {
        return value;
    }

    public Throwable getError() {
        return error;
    }

    @Override
    public String toString() {
        return error == null ? "LoadResult{value=" + value + "}" : "LoadResult{error=" + error + "}";
    }
}
