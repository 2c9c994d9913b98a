package common;

/**
 * Strips wrapper exceptions; see {@link app.errors.ThrowableUnwrapper}.
 */
public final class ThrowableUnwrapper {

    private ThrowableUnwrapper() {
    }

    public static Throwable unwrap(Throwable error) {
        return app.errors.ThrowableUnwrapper.unwrap(error);
    }
}
