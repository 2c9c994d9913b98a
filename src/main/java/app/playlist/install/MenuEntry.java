package app.playlist.install;

/**
 * The app link entry an install attaches to its channels (the context menu link on Android TV).
 * Installs without app links pass null.
 */
public interface MenuEntry {
}
