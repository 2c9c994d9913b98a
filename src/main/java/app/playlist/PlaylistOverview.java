/*
 * Immutable value class holding a playlist summary: EPG URIs, channel and logo counts, transport
 * and cache flags, catchup kinds with the maximum catchup days, two display-number previews and a
 * multiset of group names. The constructor rejects null references, while the numbers are stored
 * as given. equals, hashCode and toString cover all twelve fields. The nested Builder collects the
 * fields one by one, records which primitives were set in a bit mask, and produces the
 * Parcel-capable subclass.
 */
package app.playlist;

import android.net.Uri;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;

public abstract class PlaylistOverview extends PlaylistOverviewBase {

    public final ImmutableList<Uri> epgUris;
    public final int channelsCount;
    public final int logoCount;
    public final boolean hasTimeShift;
    public final boolean hasCache;
    public final boolean hasUdp;
    public final boolean hasRtp;
    public final ImmutableSet<String> catchups;
    public final int catchupDaysMax;
    public final ImmutableList<String> displayNumbersFromTagPreview;
    public final ImmutableList<String> displayNumbersFromDurationPreview;
    /**
     * Each distinct group name with the number of times it was added.
     */
    public final ImmutableMultiset<String> groups;

    /**
     * References are checked in parameter order, so the first null among epgUris, catchups, the
     * two previews and groups names itself in the thrown NullPointerException. The int fields are
     * not range-checked: negative counts are stored unchanged.
     */
    public PlaylistOverview(
        ImmutableList<Uri> epgUris,
        int channelsCount,
        int logoCount,
        boolean hasTimeShift,
        boolean hasCache,
        boolean hasUdp,
        boolean hasRtp,
        ImmutableSet<String> catchups,
        int catchupDaysMax,
        ImmutableList<String> displayNumbersFromTagPreview,
        ImmutableList<String> displayNumbersFromDurationPreview,
        ImmutableMultiset<String> groups) {
        if (epgUris == null) {
            throw new NullPointerException("Null epgUris");
        }
        this.epgUris = epgUris;
        this.channelsCount = channelsCount;
        this.logoCount = logoCount;
        this.hasTimeShift = hasTimeShift;
        this.hasCache = hasCache;
        this.hasUdp = hasUdp;
        this.hasRtp = hasRtp;
        if (catchups == null) {
            throw new NullPointerException("Null catchups");
        }
        this.catchups = catchups;
        this.catchupDaysMax = catchupDaysMax;
        if (displayNumbersFromTagPreview == null) {
            throw new NullPointerException("Null displayNumbersFromTagPreview");
        }
        this.displayNumbersFromTagPreview = displayNumbersFromTagPreview;
        if (displayNumbersFromDurationPreview == null) {
            throw new NullPointerException("Null displayNumbersFromDurationPreview");
        }
        this.displayNumbersFromDurationPreview = displayNumbersFromDurationPreview;
        if (groups == null) {
            throw new NullPointerException("Null groups");
        }
        this.groups = groups;
    }

    @Override
    public final ImmutableList<Uri> getEpgUris() {
        return epgUris;
    }

    @Override
    public final int getChannelsCount() {
        return channelsCount;
    }

    @Override
    public final int getLogoCount() {
        return logoCount;
    }

    @Override
    public final boolean hasTimeShift() {
        return hasTimeShift;
    }

    @Override
    public final boolean hasCache() {
        return hasCache;
    }

    @Override
    public final boolean hasUdp() {
        return hasUdp;
    }

    @Override
    public final boolean hasRtp() {
        return hasRtp;
    }

    @Override
    public final ImmutableSet<String> getCatchups() {
        return catchups;
    }

    @Override
    public final int getCatchupDaysMax() {
        return catchupDaysMax;
    }

    @Override
    public final ImmutableList<String> getDisplayNumbersFromTagPreview() {
        return displayNumbersFromTagPreview;
    }

    @Override
    public final ImmutableList<String> getDisplayNumbersFromDurationPreview() {
        return displayNumbersFromDurationPreview;
    }

    @Override
    public final ImmutableMultiset<String> getGroups() {
        return groups;
    }

    /**
     * Accepts any PlaylistOverviewBase, not only this class, and compares through the getters.
     * That way two overviews with equal fields compare equal whatever their concrete subclass.
     * Lists compare in order, while the set and multiset compare by content.
     */
    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof PlaylistOverviewBase) {
            PlaylistOverviewBase that = (PlaylistOverviewBase) o;
            return epgUris.equals(that.getEpgUris())
                && channelsCount == that.getChannelsCount()
                && logoCount == that.getLogoCount()
                && hasTimeShift == that.hasTimeShift()
                && hasCache == that.hasCache()
                && hasUdp == that.hasUdp()
                && hasRtp == that.hasRtp()
                && catchups.equals(that.getCatchups())
                && catchupDaysMax == that.getCatchupDaysMax()
                && displayNumbersFromTagPreview.equals(that.getDisplayNumbersFromTagPreview())
                && displayNumbersFromDurationPreview.equals(that.getDisplayNumbersFromDurationPreview())
                && groups.equals(that.getGroups());
        }
        return false;
    }

    /**
     * Each step XORs in the next field and multiplies by 1000003. Booleans contribute 1231 or
     * 1237, the same values Boolean.hashCode uses. It covers exactly the fields equals compares,
     * so equal overviews hash alike.
     */
    @Override
    public final int hashCode() {
        return (((((((((((epgUris.hashCode() ^ 1000003) * 1000003 ^ channelsCount) * 1000003 ^ logoCount) * 1000003
                ^ (hasTimeShift ? 1231 : 1237)) * 1000003 ^ (hasCache ? 1231 : 1237)) * 1000003
                ^ (hasUdp ? 1231 : 1237)) * 1000003 ^ (hasRtp ? 1231 : 1237)) * 1000003
                ^ catchups.hashCode()) * 1000003 ^ catchupDaysMax) * 1000003 ^ displayNumbersFromTagPreview.hashCode())
                * 1000003 ^ displayNumbersFromDurationPreview.hashCode()) * 1000003 ^ groups.hashCode();
    }

    @Override
    public final String toString() {
        return "PlaylistOverview{epgUris=" + epgUris + ", channelsCount=" + channelsCount + ", logoCount=" + logoCount
                + ", hasTimeShift=" + hasTimeShift + ", hasCache=" + hasCache + ", hasUdp=" + hasUdp
                + ", hasRtp=" + hasRtp + ", catchups=" + catchups + ", catchupDaysMax=" + catchupDaysMax
                + ", displayNumbersFromTagPreview=" + displayNumbersFromTagPreview
                + ", displayNumbersFromDurationPreview=" + displayNumbersFromDurationPreview + ", groups=" + groups
                + "}";
    }

    /**
     * Mutable, single-use collector for an overview. Reference fields stay null until set. The
     * seven primitives cannot signal "unset" by value, since 0 and false are valid, so each setter
     * also records a bit in setFlags. The fields are public, so they can also be assigned
     * directly, which is why build rechecks the references.
     */
    public static final class Builder implements PlaylistOverviewBase.PlaylistOverviewBuilder {
        public ImmutableList<Uri> epgUris;
        public int channelsCount;
        public int logoCount;
        public boolean hasTimeShift;
        public boolean hasCache;
        public boolean hasUdp;
        public boolean hasRtp;
        public ImmutableSet<String> catchups;
        public int catchupDaysMax;
        public ImmutableList<String> displayNumbersFromTagPreview;
        public ImmutableList<String> displayNumbersFromDurationPreview;
        public ImmutableMultiset<String> groups;
        // Bit per primitive property that was set; 127 when all seven are present.
        public byte setFlags;

        @Override
        public final Builder setEpgUris(ImmutableList<Uri> uris) {
            if (uris == null) {
                throw new NullPointerException("Null epgUris");
            }
            epgUris = uris;
            return this;
        }

        /**
         * channelsCount sets bit 1, logoCount 2, hasTimeShift 4, hasCache 8, hasUdp 16, hasRtp 32
         * and catchupDaysMax 64. Calling only setChannelsCount and setHasRtp leaves setFlags at
         * 33.
         */
        public final Builder setChannelsCount(int value) {
            channelsCount = value;
            setFlags |= 1;
            return this;
        }

        public final Builder setLogoCount(int value) {
            logoCount = value;
            setFlags |= 2;
            return this;
        }

        public final Builder setHasTimeShift(boolean value) {
            hasTimeShift = value;
            setFlags |= 4;
            return this;
        }

        public final Builder setHasCache(boolean value) {
            hasCache = value;
            setFlags |= 8;
            return this;
        }

        public final Builder setHasUdp(boolean value) {
            hasUdp = value;
            setFlags |= 16;
            return this;
        }

        public final Builder setHasRtp(boolean value) {
            hasRtp = value;
            setFlags |= 32;
            return this;
        }

        public final Builder setCatchupDaysMax(int value) {
            catchupDaysMax = value;
            setFlags |= 64;
            return this;
        }

        /**
         * The reference setters throw at once on null, so a bad value is caught where it is
         * supplied rather than at build time.
         */
        public final Builder setCatchups(ImmutableSet<String> value) {
            if (value == null) {
                throw new NullPointerException("Null catchups");
            }
            catchups = value;
            return this;
        }

        public final Builder setDisplayNumbersFromTagPreview(ImmutableList<String> value) {
            if (value == null) {
                throw new NullPointerException("Null displayNumbersFromTagPreview");
            }
            displayNumbersFromTagPreview = value;
            return this;
        }

        public final Builder setDisplayNumbersFromDurationPreview(ImmutableList<String> value) {
            if (value == null) {
                throw new NullPointerException("Null displayNumbersFromDurationPreview");
            }
            displayNumbersFromDurationPreview = value;
            return this;
        }

        public final Builder setGroups(ImmutableMultiset<String> value) {
            if (value == null) {
                throw new NullPointerException("Null groups");
            }
            groups = value;
            return this;
        }

        @Override
        public final ParcelablePlaylistOverview build() {
            // Succeeds only when every primitive bit is present and all five references are
            // non-null. Otherwise it falls through to the error path.
            if (setFlags == 127
                    && epgUris != null
                    && catchups != null
                    && displayNumbersFromTagPreview != null
                    && displayNumbersFromDurationPreview != null
                    && groups != null) {
                return new ParcelablePlaylistOverview(epgUris, channelsCount, logoCount, hasTimeShift, hasCache,
                        hasUdp, hasRtp, catchups, catchupDaysMax, displayNumbersFromTagPreview,
                        displayNumbersFromDurationPreview, groups);
            }
            // Every missing property is collected, not just the first. With only setEpgUris and
            // setChannelsCount called, the message reads "Missing required properties: logoCount
            // hasTimeShift hasCache hasUdp hasRtp catchups catchupDaysMax
            // displayNumbersFromTagPreview displayNumbersFromDurationPreview groups".
            StringBuilder missing = new StringBuilder();
            if (epgUris == null) {
                missing.append(" epgUris");
            }
            if ((setFlags & 1) == 0) {
                missing.append(" channelsCount");
            }
            if ((setFlags & 2) == 0) {
                missing.append(" logoCount");
            }
            if ((setFlags & 4) == 0) {
                missing.append(" hasTimeShift");
            }
            if ((setFlags & 8) == 0) {
                missing.append(" hasCache");
            }
            if ((setFlags & 0x10) == 0) {
                missing.append(" hasUdp");
            }
            if ((setFlags & 0x20) == 0) {
                missing.append(" hasRtp");
            }
            if (catchups == null) {
                missing.append(" catchups");
            }
            if ((setFlags & 0x40) == 0) {
                missing.append(" catchupDaysMax");
            }
            if (displayNumbersFromTagPreview == null) {
                missing.append(" displayNumbersFromTagPreview");
            }
            if (displayNumbersFromDurationPreview == null) {
                missing.append(" displayNumbersFromDurationPreview");
            }
            if (groups == null) {
                missing.append(" groups");
            }
            throw new IllegalStateException("Missing required properties:" + missing);
        }
    }
}
