/*
 * Immutable value pairing an id with its EpgInfoPublisher.Source media info, exposed as an
 * EpgInfoPublisher.Snapshot.
 */
package app.tvinput;

public final class TaskValue extends EpgInfoPublisher.Snapshot {

    public final long id;
    public final EpgInfoPublisher.Source mediaInfo;

    public TaskValue(long id, EpgInfoPublisher.Source mediaInfo) {
        this.id = id;
        // mediaInfo must be non-null, because equals and hashCode call into it without a check.
        if (mediaInfo == null) {
            throw new NullPointerException("Null mediaInfo");
        }
        this.mediaInfo = mediaInfo;
    }

    @Override
    public final long getId() {
        return id;
    }

    @Override
    public final EpgInfoPublisher.Source getMediaInfo() {
        return mediaInfo;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof EpgInfoPublisher.Snapshot) {
            EpgInfoPublisher.Snapshot that = (EpgInfoPublisher.Snapshot) obj;
            return id == that.getId() && mediaInfo.equals(that.getMediaInfo());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Folds the id's high and low 32 bits into an int, XORs 1000003 and multiplies by 1000003,
        // then XORs in the media info hash. For id 7 the folded value is 7.
        return mediaInfo.hashCode() ^ ((int) (id >>> 32 ^ id) ^ 1000003) * 1000003;
    }

    @Override
    public final String toString() {
        return "Task{id=" + id + ", mediaInfo=" + mediaInfo + "}";
    }
}
