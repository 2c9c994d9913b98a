/*
 * Abstract artwork with a URL string and an int type.
 */
package app.tvcontent;

public abstract class Artwork {

    public abstract String getUrl();

    public abstract int getType();
}
