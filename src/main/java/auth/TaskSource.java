package auth;

/**
 * A client whose calls answer with Play services Tasks. TaggedWrapper keeps one as the target of
 * its kind 18; nothing is called on it there.
 */
public interface TaskSource {
}
