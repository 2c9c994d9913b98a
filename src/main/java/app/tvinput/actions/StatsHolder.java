package app.tvinput.actions;

/**
 * The counts of one DB action, as the progress events hold them.
 */
public interface StatsHolder {
}
