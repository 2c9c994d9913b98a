package pool;

/**
 * A class whose instances should be released (returned to an object pool, or closed etc).
 */
public abstract class Releasable {

    /**
     * The state that allows to check whether the releasable is released or not.
     */
    public static final class ReleaseState extends Releasable {
        /**
         * The field is volatile so that a release on one thread is seen by assertNotReleased on
         * another.
         */
        public volatile boolean released;

        /**
         * Throws an {@link IllegalStateException} if the instance is already released.
         */
        public final void assertNotReleased() {
            if (released) {
                throw new IllegalStateException("Already released");
            }
        }
    }
}
