/*
 * Immutable snapshot of one parse's totals, filled once through the constructor and read through
 * the getters or logged through toString.
 */
package app.tvinput.actions;

/**
 * Sizes of one parse: how long it took and how many channels, programs, icons and errors it met.
 */
public final class ParseStats {

    public final long durationMs;
    public final int channels;
    public final int programs;
    public final int icons;
    public final int errors;

    public ParseStats(long durationMs, int channels, int programs, int icons, int errors) {
        this.durationMs = durationMs;
        this.channels = channels;
        this.programs = programs;
        this.icons = icons;
        this.errors = errors;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public int getChannels() {
        return channels;
    }

    public int getPrograms() {
        return programs;
    }

    public int getIcons() {
        return icons;
    }

    public int getErrors() {
        return errors;
    }

    @Override
    public String toString() {
        // For example, a 120 ms parse of 3 channels, 40 programs, 2 icons and no errors prints
        // ParseStats{durationMs=120, channels=3, programs=40, icons=2, errors=0}.
        return "ParseStats{durationMs=" + durationMs + ", channels=" + channels + ", programs=" + programs
                + ", icons=" + icons + ", errors=" + errors + "}";
    }
}
