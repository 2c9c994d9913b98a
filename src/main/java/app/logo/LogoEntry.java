package app.logo;

/**
 * A channel logo as loaded: its status code and the image it refers to.
 */
public abstract class LogoEntry {

    public abstract int getStatus();

    public abstract Image getImage();

    /**
     * The logo image; it may be missing when it could not be fetched.
     */
    public interface Image {
        boolean isAvailable();
    }
}
