/*
 * Immutable playlist settings: encoding, logo loading, channel-number ordering, home-screen
 * integration, excluded groups and a group-to-genre index. The constructor rejects null
 * references. equals, hashCode and toString cover all six fields. The nested Builder gathers
 * values, tracks the three primitives with bit flags, and builds the Parcel-capable subclass.
 * toBuilder and the copying constructor let a caller change one setting and rebuild.
 */
package app.playlist;

import com.google.common.collect.ImmutableSet;

import genres.GroupIndex;
import genres.GroupExclusionChange;

public abstract class PlaylistSettings extends PlaylistSettingsBase {

    public final String playlistEncoding;
    public final boolean loadLogo;
    public final int channelsNumbersOrdering;
    public final boolean liveTvHomeScreenIntegration;
    public final ImmutableSet<String> excludeGroups;
    public final GroupIndex groupsToGenres;

    /**
     * Null references throw in parameter order, naming the first offender. channelsNumbersOrdering
     * is stored without a range check.
     */
    public PlaylistSettings(
        String playlistEncoding,
        boolean loadLogo,
        int channelsNumbersOrdering,
        boolean liveTvHomeScreenIntegration,
        ImmutableSet<String> excludeGroups,
        GroupIndex groupsToGenres
    ) {
        if (playlistEncoding == null) {
            throw new NullPointerException("Null playlistEncoding");
        }
        this.playlistEncoding = playlistEncoding;
        this.loadLogo = loadLogo;
        this.channelsNumbersOrdering = channelsNumbersOrdering;
        this.liveTvHomeScreenIntegration = liveTvHomeScreenIntegration;
        if (excludeGroups == null) {
            throw new NullPointerException("Null excludeGroups");
        }
        this.excludeGroups = excludeGroups;
        if (groupsToGenres == null) {
            throw new NullPointerException("Null groupsToGenres");
        }
        this.groupsToGenres = groupsToGenres;
    }

    @Override
    public final String getPlaylistEncoding() {
        return playlistEncoding;
    }

    @Override
    public final boolean isLoadLogo() {
        return loadLogo;
    }

    @Override
    public final int getChannelsNumbersOrdering() {
        return channelsNumbersOrdering;
    }

    @Override
    public final boolean isLiveTvHomeScreenIntegration() {
        return liveTvHomeScreenIntegration;
    }

    @Override
    public final ImmutableSet<String> getExcludeGroups() {
        return excludeGroups;
    }

    @Override
    public final GroupIndex getGroupsToGenres() {
        return groupsToGenres;
    }

    /**
     * The copy has every flag set and every reference filled, so build() succeeds with no further
     * calls. Only the changed properties need setting.
     */
    @Override
    public final Builder toBuilder() {
        return new Builder(this);
    }

    /**
     * Compares against any PlaylistSettingsBase through its getters, so settings with equal fields
     * are equal whatever their concrete subclass.
     */
    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof PlaylistSettingsBase) {
            PlaylistSettingsBase that = (PlaylistSettingsBase) o;
            return playlistEncoding.equals(that.getPlaylistEncoding())
                && loadLogo == that.isLoadLogo()
                && channelsNumbersOrdering == that.getChannelsNumbersOrdering()
                && liveTvHomeScreenIntegration == that.isLiveTvHomeScreenIntegration()
                && excludeGroups.equals(that.getExcludeGroups())
                && groupsToGenres.equals(that.getGroupsToGenres());
        }
        return false;
    }

    /**
     * Same 1000003 multiply-and-XOR scheme as the overview. Booleans add 1231 or 1237, and all the
     * fields equals compares are covered.
     */
    @Override
    public final int hashCode() {
        return (((((playlistEncoding.hashCode() ^ 1000003) * 1000003 ^ (loadLogo ? 1231 : 1237)) * 1000003
                ^ channelsNumbersOrdering) * 1000003 ^ (liveTvHomeScreenIntegration ? 1231 : 1237))
                * 1000003 ^ excludeGroups.hashCode()) * 1000003 ^ groupsToGenres.hashCode();
    }

    @Override
    public final String toString() {
        return "PlaylistSettings{playlistEncoding=" + playlistEncoding + ", loadLogo=" + loadLogo
                + ", channelsNumbersOrdering=" + channelsNumbersOrdering
                + ", liveTvHomeScreenIntegration=" + liveTvHomeScreenIntegration + ", excludeGroups=" + excludeGroups
                + ", groupsToGenres=" + groupsToGenres + "}";
    }

    /**
     * Mutable collector for settings. References stay null until set. loadLogo,
     * channelsNumbersOrdering and liveTvHomeScreenIntegration are tracked in setFlags with bits 1,
     * 2 and 4. playlistEncoding has no setter: it gets its value from direct field assignment, as
     * newBuilder does, or from the copying constructor.
     */
    public static final class Builder {
        public String playlistEncoding;
        public boolean loadLogo;
        public int channelsNumbersOrdering;
        public boolean liveTvHomeScreenIntegration;
        public ImmutableSet<String> excludeGroups;
        public GroupIndex groupsToGenres;
        // Bit per primitive property that was set; 7 when all three are present.
        public byte setFlags;

        /**
         * Starts with nothing set. Calling build() now throws listing all six properties.
         */
        public Builder() {}

        public final ParcelablePlaylistSettings build() {
            // Requires all three primitive bits and the three references. Otherwise every missing
            // name is appended. For example, with only setLoadLogo called, the message is "Missing
            // required properties: playlistEncoding channelsNumbersOrdering
            // liveTvHomeScreenIntegration excludeGroups groupsToGenres".
            if (setFlags == 7 && playlistEncoding != null && excludeGroups != null && groupsToGenres != null) {
                return new ParcelablePlaylistSettings(playlistEncoding, loadLogo, channelsNumbersOrdering,
                        liveTvHomeScreenIntegration, excludeGroups, groupsToGenres);
            }
            StringBuilder missing = new StringBuilder();
            if (playlistEncoding == null) {
                missing.append(" playlistEncoding");
            }
            if ((setFlags & 1) == 0) {
                missing.append(" loadLogo");
            }
            if ((setFlags & 2) == 0) {
                missing.append(" channelsNumbersOrdering");
            }
            if ((setFlags & 4) == 0) {
                missing.append(" liveTvHomeScreenIntegration");
            }
            if (excludeGroups == null) {
                missing.append(" excludeGroups");
            }
            if (groupsToGenres == null) {
                missing.append(" groupsToGenres");
            }
            throw new IllegalStateException("Missing required properties:" + missing);
        }

        public final Builder setLoadLogo(boolean value) {
            loadLogo = value;
            setFlags |= 1;
            return this;
        }

        public final Builder setChannelsNumbersOrdering(int value) {
            channelsNumbersOrdering = value;
            setFlags |= 2;
            return this;
        }

        public final Builder setLiveTvHomeScreenIntegration(boolean value) {
            liveTvHomeScreenIntegration = value;
            setFlags |= 4;
            return this;
        }

        /**
         * Rejects null immediately, so a null list is reported at the call site rather than by
         * build().
         */
        public final Builder setExcludeGroups(ImmutableSet<String> value) {
            if (value == null) {
                throw new NullPointerException("Null excludeGroups");
            }
            excludeGroups = value;
            return this;
        }

        /**
         * Takes the concrete GroupExclusionChange. The field and the copying constructor accept any
         * GroupIndex.
         */
        public final Builder setGroupsToGenres(GroupExclusionChange value) {
            if (value == null) {
                throw new NullPointerException("Null groupsToGenres");
            }
            groupsToGenres = value;
            return this;
        }

        /**
         * Copies each value as returned by the source and sets setFlags to 7 directly, so the
         * primitives count as set. A null reference from the source is not checked here, and
         * build() would report it instead.
         */
        public Builder(PlaylistSettingsBase source) {
            playlistEncoding = source.getPlaylistEncoding();
            loadLogo = source.isLoadLogo();
            channelsNumbersOrdering = source.getChannelsNumbersOrdering();
            liveTvHomeScreenIntegration = source.isLiveTvHomeScreenIntegration();
            excludeGroups = source.getExcludeGroups();
            groupsToGenres = source.getGroupsToGenres();
            setFlags = 7;
        }
    }
}
