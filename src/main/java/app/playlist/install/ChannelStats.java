package app.playlist.install;

/**
 * The counts of one playlist installation, as reported to the summary screen, analytics and the
 * change events.
 */
public abstract class ChannelStats {

    public abstract int channelsAdded();

    public abstract int channelsUpdated();

    public abstract int channelsUnchanged();

    public abstract int channelsRemoved();

    public abstract int channelsUnsupported();

    public abstract int channelsInvalid();

    public abstract int channelsWithCatchup();

    public abstract int logoAdded();

    public abstract int logoUpdated();

    public abstract int logoUnchanged();

    public abstract int logoIgnored();

    public abstract int logoRemoved();

    public abstract int logoErrors();

    public abstract int programsAdded();

    public abstract int programsUpdated();

    public abstract int programsUnchanged();

    public abstract int programsRemoved();

    public abstract int recordingsRemoved();

    public abstract int previewsRemoved();

    public abstract int channelsHavePrograms();
}
