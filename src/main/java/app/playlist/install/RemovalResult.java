/*
 * Declares four removal counts; AutoValueRemovalResult stores them and supplies value equality.
 */
package app.playlist.install;

public abstract class RemovalResult {
    public abstract int channelsRemoved();

    public abstract int programsRemoved();

    public abstract int recordingsRemoved();

    public abstract int previewsRemoved();
}
