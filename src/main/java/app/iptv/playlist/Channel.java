/*
 * Immutable channel entry that holds a playlist channel's attributes in public final fields and
 * returns them through the ChannelModel accessors. title, src, groups, vlcOpts and kodiProps are
 * required. displayNumber, logoUri, tvg and catchup may be null, and equals and hashCode treat
 * those null-safely. Equality holds against any ChannelModel. It calls the other side's prefetch()
 * before reading that side's vlcOpts and kodiProps, matching the order the inherited toString
 * uses.
 */
package app.iptv.playlist;

import android.net.Uri;
import com.google.common.collect.ImmutableList;

public final class Channel extends ChannelModel {
    public final float duration;
    public final String displayNumber;
    public final String title;
    public final String src;
    public final Uri logoUri;
    public final ImmutableList<String> groups;
    public final TvgInfo tvg;
    public final CatchupInfo catchup;
    public final Headers vlcOpts;
    public final Headers kodiProps;

    /**
     * A null title, src, groups, vlcOpts or kodiProps throws NullPointerException, and the checks
     * run in that order. The other arguments are stored as given.
     */
    public Channel(float duration, String displayNumber, String title, String src, Uri logoUri,
                   ImmutableList groups, TvgInfo tvg, CatchupInfo catchup, Headers vlcOpts, Headers kodiProps) {
        this.duration = duration;
        this.displayNumber = displayNumber;
        if (title == null) {
            throw new NullPointerException("Null title");
        }
        this.title = title;
        if (src == null) {
            throw new NullPointerException("Null src");
        }
        this.src = src;
        this.logoUri = logoUri;
        if (groups == null) {
            throw new NullPointerException("Null groups");
        }
        this.groups = groups;
        this.tvg = tvg;
        this.catchup = catchup;
        if (vlcOpts == null) {
            throw new NullPointerException("Null vlcOpts");
        }
        this.vlcOpts = vlcOpts;
        if (kodiProps == null) {
            throw new NullPointerException("Null kodiProps");
        }
        this.kodiProps = kodiProps;
    }

    @Override
    public final CatchupInfo catchup() {
        return catchup;
    }

    @Override
    public final String displayNumber() {
        return displayNumber;
    }

    @Override
    public final float duration() {
        return duration;
    }

    @Override
    public final ImmutableList<String> groups() {
        return groups;
    }

    @Override
    public final Headers kodiProps() {
        return kodiProps;
    }

    @Override
    public final Uri logoUri() {
        return logoUri;
    }

    @Override
    public void prefetch() {
        // Nothing to prefetch.
    }

    /**
     * The channel's stream address is kept in src and returned here as uri(), which is why equals
     * compares src with other.uri().
     */
    @Override
    public final String uri() {
        return src;
    }

    @Override
    public final String title() {
        return title;
    }

    @Override
    public final TvgInfo tvg() {
        return tvg;
    }

    @Override
    public final Headers vlcOpts() {
        return vlcOpts;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ChannelModel) {
            ChannelModel other = (ChannelModel) o;
            // Duration is compared by its bit pattern, so NaN equals NaN, while 0.0f and -0.0f
            // count as different.
            if (Float.floatToIntBits(duration) == Float.floatToIntBits(other.duration())
                    && (displayNumber == null ? other.displayNumber() == null : displayNumber.equals(other.displayNumber()))
                    && title.equals(other.title())
                    && src.equals(other.uri())
                    && (logoUri == null ? other.logoUri() == null : logoUri.equals(other.logoUri()))
                    && groups.equals(other.groups())
                    && (tvg == null ? other.tvg() == null : tvg.equals(other.tvg()))
                    && (catchup == null ? other.catchup() == null : catchup.equals(other.catchup()))) {
                // Reached only once every other field matches; the other model's prefetch() runs
                // before its vlcOpts and kodiProps are read.
                other.prefetch();
                return vlcOpts.equals(other.vlcOpts()) && kodiProps.equals(other.kodiProps());
            }
            return false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // Using the float's bit pattern keeps the hash consistent with the floatToIntBits
        // comparison in equals.
        h ^= Float.floatToIntBits(duration);
        h *= 1000003;
        h ^= (displayNumber == null) ? 0 : displayNumber.hashCode();
        h *= 1000003;
        h ^= title.hashCode();
        h *= 1000003;
        h ^= src.hashCode();
        h *= 1000003;
        h ^= (logoUri == null) ? 0 : logoUri.hashCode();
        h *= 1000003;
        h ^= groups.hashCode();
        h *= 1000003;
        h ^= (tvg == null) ? 0 : tvg.hashCode();
        h *= 1000003;
        h ^= (catchup == null) ? 0 : catchup.hashCode();
        // Slot of prefetch(), which adds nothing.
        h *= 1000003;
        h *= 1000003;
        h ^= vlcOpts.hashCode();
        h *= 1000003;
        h ^= kodiProps.hashCode();
        return h;
    }
}
