/*
 * Immutable pair of a renderer index and a track group index that locates one track group,
 * implementing TrackGroupPath. Equality accepts any TrackGroupPath and compares the two indices.
 */
package app.playback;

import util.FlatBufferEnums;

public final class GroupPath extends TrackGroupPath {
    public final int rendererIdx;
    public final int groupIdx;

    public GroupPath(int rendererIdx, int groupIdx) {
        this.rendererIdx = rendererIdx;
        this.groupIdx = groupIdx;
    }

    @Override
    public int getRendererIdx() {
        return rendererIdx;
    }

    @Override
    public int getGroupIdx() {
        return groupIdx;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof TrackGroupPath) {
            TrackGroupPath that = (TrackGroupPath) o;
            return rendererIdx == that.getRendererIdx() && groupIdx == that.getGroupIdx();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The renderer index is mixed first, so swapping the two indices, as in (0, 2) versus (2,
        // 0), changes the hash.
        return (rendererIdx ^ 1000003) * 1000003 ^ groupIdx;
    }

    @Override
    public String toString() {
        return FlatBufferEnums.appendAndClose(
                new StringBuilder("GroupPath{rendererIdx=").append(rendererIdx).append(", groupIdx="), groupIdx, "}");
    }
}
