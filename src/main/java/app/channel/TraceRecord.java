package app.channel;

/**
 * A traced step and its result, which is null while the step has none.
 */
public abstract class TraceRecord<T> {

    public abstract T getResult();
}
