/*
 * Bundles the channels, programs, recordings, previews and logo sections into one immutable
 * InstallationConfig. Equality and hashing delegate to each section in that order. toBuilder()
 * copies all five sections into a new Builder, so a caller can replace one section and rebuild.
 * build() throws IllegalStateException naming each section that is still null.
 */
package by.rennelor.iptv4atv.tvinput.tvcontract.configs;

import work.impl.MiscUtils;

public final class InstallationConfigImpl extends InstallationConfig {

    public final ChannelsConfig channels;
    public final ProgramsConfig programs;
    public final RecordingsConfig recordings;
    public final PreviewsConfig previews;
    public final LogoConfig logo;

    /**
     * Stores the references as given, without null checks. equals and hashCode dereference every
     * field, so all five must be non-null; build() is the path that ensures this.
     */
    public InstallationConfigImpl(
            ChannelsConfig channels,
            ProgramsConfig programs,
            RecordingsConfig recordings,
            PreviewsConfig previews,
            LogoConfig logo) {
        this.channels = channels;
        this.programs = programs;
        this.recordings = recordings;
        this.previews = previews;
        this.logo = logo;
    }

    @Override
    public ChannelsConfig getChannels() {
        return channels;
    }

    @Override
    public ProgramsConfig getPrograms() {
        return programs;
    }

    @Override
    public RecordingsConfig getRecordings() {
        return recordings;
    }

    @Override
    public PreviewsConfig getPreviews() {
        return previews;
    }

    @Override
    public LogoConfig getLogo() {
        return logo;
    }

    @Override
    public String toString() {
        return "InstallationConfig{"
                + "channels=" + channels + ", "
                + "programs=" + programs + ", "
                + "recordings=" + recordings + ", "
                + "previews=" + previews + ", "
                + "logo=" + logo
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof InstallationConfig) {
            InstallationConfig that = (InstallationConfig) o;
            // Compares against any InstallationConfig through its getters, section by section, and
            // stops at the first unequal section.
            return (this.channels.equals(that.getChannels()))
                    && (this.programs.equals(that.getPrograms()))
                    && (this.recordings.equals(that.getRecordings()))
                    && (this.previews.equals(that.getPreviews()))
                    && (this.logo.equals(that.getLogo()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts at 1, then for each section multiplies by 1000003 and XORs in that section's
        // hash, in declaration order.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= this.channels.hashCode();
        h$ *= 1000003;
        h$ ^= this.programs.hashCode();
        h$ *= 1000003;
        h$ ^= this.recordings.hashCode();
        h$ *= 1000003;
        h$ ^= this.previews.hashCode();
        h$ *= 1000003;
        h$ ^= this.logo.hashCode();
        return h$;
    }

    /**
     * Typical use: config.toBuilder().setLogo(newLogo).build() gives a copy that differs only in
     * logo; the original is unchanged because the Builder holds its own fields.
     */
    @Override
    public Builder toBuilder() {
        return new Builder(this);
    }

    public static final class Builder {

        public ChannelsConfig channels;
        public ProgramsConfig programs;
        public RecordingsConfig recordings;
        public PreviewsConfig previews;
        public LogoConfig logo;

        /**
         * Starts with all five sections null, so every section must be set before build()
         * succeeds.
         */
        public Builder() {
        }

        /**
         * Copies the source's getters without checking them, so a null from another
         * InstallationConfig implementation passes through until build() reports it.
         */
        public Builder(InstallationConfig source) {
            this.channels = source.getChannels();
            this.programs = source.getPrograms();
            this.recordings = source.getRecordings();
            this.previews = source.getPreviews();
            this.logo = source.getLogo();
        }

        /**
         * Setters reject null at once, while the public fields are checked only in build().
         */
        public Builder setChannels(ChannelsConfig channels) {
            if (channels == null) {
                throw new NullPointerException("Null channels");
            }
            this.channels = channels;
            return this;
        }

        public Builder setRecordings(RecordingsConfig recordings) {
            if (recordings == null) {
                throw new NullPointerException("Null recordings");
            }
            this.recordings = recordings;
            return this;
        }

        public Builder setPreviews(PreviewsConfig previews) {
            if (previews == null) {
                throw new NullPointerException("Null previews");
            }
            this.previews = previews;
            return this;
        }

        public Builder setPrograms(ProgramsConfig programs) {
            if (programs == null) {
                throw new NullPointerException("Null programs");
            }
            this.programs = programs;
            return this;
        }

        public Builder setLogo(LogoConfig logo) {
            if (logo == null) {
                throw new NullPointerException("Null logo");
            }
            this.logo = logo;
            return this;
        }

        /**
         * Example: new Builder().setChannels(c).build() finds four null sections and throws with "
         * programs recordings previews logo" collected.
         */
        public InstallationConfigImpl build() {
            if (this.channels != null
                    && this.programs != null
                    && this.recordings != null
                    && this.previews != null
                    && this.logo != null) {
                return new InstallationConfigImpl(
                        channels,
                        programs,
                        recordings,
                        previews,
                        logo);
            }
            // Reached only when at least one section is null; names are appended in declaration
            // order, each with a leading space.
            StringBuilder builder = new StringBuilder();
            if (this.channels == null) {
                builder.append(" channels");
            }
            if (this.programs == null) {
                builder.append(" programs");
            }
            if (this.recordings == null) {
                builder.append(" recordings");
            }
            if (this.previews == null) {
                builder.append(" previews");
            }
            if (this.logo == null) {
                builder.append(" logo");
            }
            throw new IllegalStateException(MiscUtils.concatBuilder("Missing required properties:", builder));
        }
    }
}
