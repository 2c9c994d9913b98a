package app.playlist.install;

/**
 * What the "clean all" action removed: the channels of the input and their programs.
 */
public final class CleanAllStats {

    public final int channelsCount;
    public final int programsCount;

    public CleanAllStats(int channelsCount, int programsCount) {
        this.channelsCount = channelsCount;
        this.programsCount = programsCount;
    }

    public int channelsCount() {
        return channelsCount;
    }

    public int programsCount() {
        return programsCount;
    }

    @Override
    public String toString() {
        return "CleanAllStats{channelsCount=" + channelsCount + ", programsCount=" + programsCount + "}";
    }
}
