package app.playlist.install;

/**
 * Counts of the channels and programs a content update changed.
 */
public abstract class ChangeStats {

    public abstract int changedChannels();

    public abstract int changedPrograms();
}
