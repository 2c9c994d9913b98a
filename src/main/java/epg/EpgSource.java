package epg;

/**
 * A programme guide source known by its uri; T is the uri's type.
 */
public abstract class EpgSource<T> {

    public abstract T getUri();
}
