/*
 * Abstract program record exposing a title and a start time in milliseconds.
 */
package app.epg;

public abstract class ProgramEntry {

    public abstract String getTitle();

    public abstract long getStartTimeMs();
}
