/*
 * Abstract locator of a track group by renderer index and group index; the final Index methods
 * alias the Idx getters.
 */
package app.playback;

public abstract class TrackGroupPath {

    public abstract int getRendererIdx();

    public abstract int getGroupIdx();

    public final int getRendererIndex() {
        return getRendererIdx();
    }

    public final int getGroupIndex() {
        return getGroupIdx();
    }
}
