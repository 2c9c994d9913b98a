/*
 * Immutable playlist header that holds the list of EPG source URIs, with value equality against
 * any HeaderBase and a toBuilder hook that returns a Header.Builder.
 */
package app.iptv.playlist;

import android.net.Uri;
import com.google.common.collect.ImmutableList;

public final class Header extends HeaderBase {
    public final ImmutableList<Uri> tvgUris;

    /**
     * No null check is made, but equals and hashCode call tvgUris directly, so the list must be
     * non-null.
     */
    public Header(ImmutableList tvgUris) {
        this.tvgUris = tvgUris;
    }

    @Override
    public final Builder toBuilder() {
        return new Builder(this);
    }

    @Override
    public final ImmutableList<Uri> tvgUris() {
        return tvgUris;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof HeaderBase) {
            HeaderBase other = (HeaderBase) o;
            return tvgUris.equals(other.tvgUris());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= tvgUris.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "Header{tvgUris=" + tvgUris + "}";
    }

    public static final class Builder {
        public Builder(HeaderBase source) {
            source.tvgUris();
        }
    }
}
