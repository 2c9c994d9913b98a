/*
 * Names the three ways a playlist install can be run.
 */
package app.playlist.install;

public enum InstallMode {
    INSTALL,
    RELOAD,
    UPDATE_AUTO
}
