package app.epg;

/**
 * Entry giving the title read from pdt data.
 */
public abstract class AutoValueRecent {

    public abstract String getTitle();
}
