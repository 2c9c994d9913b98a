package app.tvinput.actions;

/**
 * An action that writes the programmes of a batch of channels.
 */
public interface ProgramsBatchAction {
}
