/*
 * Immutable value that holds a channel previews view and a preview, read back through the
 * SessionSnapshot accessors getAuthChange and getSignIn. The constructor rejects a null for either
 * one with NullPointerException. That lets equals, hashCode and toString use both fields without
 * null checks.
 */
package app.events;

import app.tvcontent.ChannelPreviewsView;
import app.tvcontent.Preview;

public final class PreviewDisabled extends SessionSnapshot {
    @Override public ChannelPreviewsView getAuthChange() { return previewsChannel; }
    @Override public Preview getSignIn() { return preview; }

    private final ChannelPreviewsView previewsChannel;
    private final Preview preview;

    public PreviewDisabled(ChannelPreviewsView previewsChannel, Preview preview) {
        if (previewsChannel == null) {
            throw new NullPointerException("Null previewsChannel");
        }
        this.previewsChannel = previewsChannel;
        if (preview == null) {
            throw new NullPointerException("Null preview");
        }
        this.preview = preview;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Equality accepts any SessionSnapshot, not only this class, and compares the two accessor
        // results pairwise.
        if (o instanceof SessionSnapshot) {
            SessionSnapshot other = (SessionSnapshot) o;
            ChannelPreviewsView previewVideosChannel = ((SessionSnapshot) o).getAuthChange();
            return previewsChannel.equals(previewVideosChannel)
                    && preview.equals(other.getSignIn());
        }
        return false;
    }

    public int hashCode() {
        // Each field is folded in with the multiplier 1000003, in the same order that equals
        // compares them.
        int h = 1;
        h *= 1000003;
        h ^= previewsChannel.hashCode();
        h *= 1000003;
        h ^= preview.hashCode();
        return h;
    }

    public String toString() {
        return "PreviewDisabled{"
                + "previewsChannel=" + previewsChannel + ", "
                + "preview=" + preview
                + "}";
    }
}
