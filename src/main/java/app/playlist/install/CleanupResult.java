package app.playlist.install;

/**
 * What removing everything of the input deleted: channels, programs, recordings and reminder
 * programs, each as a row count.
 */
public final class CleanupResult {

    public final int channelsRemoved;
    public final int programsRemoved;
    public final int recordingsRemoved;
    public final int reminderProgramsRemoved;

    public CleanupResult(int channelsRemoved, int programsRemoved, int recordingsRemoved,
            int reminderProgramsRemoved) {
        this.channelsRemoved = channelsRemoved;
        this.programsRemoved = programsRemoved;
        this.recordingsRemoved = recordingsRemoved;
        this.reminderProgramsRemoved = reminderProgramsRemoved;
    }

    public int channelsCount() {
        return channelsRemoved;
    }

    public int programsCount() {
        return programsRemoved;
    }
}
