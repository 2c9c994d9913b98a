/*
 * Immutable guide (tvg) attributes of a channel: id, name, logo, a time shift and language codes,
 * returned through the TvgInfo accessors. Its Builder exposes public fields that the inherited
 * addLang fills lazily. equals and hashCode are null-safe for id, name and logo but not for langs.
 */
package app.iptv.playlist;

import com.google.common.collect.ImmutableList;

public final class Tvg extends ChannelModel.TvgInfo {
    public final String id;
    public final String name;
    public final String logo;
    public final int shift;
    public final ImmutableList<String> langs;

    /**
     * No argument is checked, but langs is dereferenced by equals and hashCode, so it must be
     * non-null; id, name and logo may be null.
     */
    public Tvg(String id, String name, String logo, int shift, ImmutableList langs) {
        this.id = id;
        this.name = name;
        this.logo = logo;
        this.shift = shift;
        this.langs = langs;
    }

    @Override
    public final String id() {
        return id;
    }

    @Override
    public final ImmutableList<String> langs() {
        return langs;
    }

    @Override
    public final String logo() {
        return logo;
    }

    @Override
    public final String name() {
        return name;
    }

    @Override
    public final int shift() {
        return shift;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ChannelModel.TvgInfo) {
            ChannelModel.TvgInfo other = (ChannelModel.TvgInfo) o;
            // Equality holds against any TvgInfo; the three string fields use null-safe
            // comparison, while shift and langs are compared directly.
            return (id == null ? other.id() == null : id.equals(other.id()))
                    && (name == null ? other.name() == null : name.equals(other.name()))
                    && (logo == null ? other.logo() == null : logo.equals(other.logo()))
                    && shift == other.shift()
                    && langs.equals(other.langs());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= (id == null) ? 0 : id.hashCode();
        h *= 1000003;
        h ^= (name == null) ? 0 : name.hashCode();
        h *= 1000003;
        h ^= (logo == null) ? 0 : logo.hashCode();
        h *= 1000003;
        h ^= shift;
        h *= 1000003;
        h ^= langs.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "Tvg{id=" + id + ", name=" + name + ", logo=" + logo + ", shift=" + shift + ", langs=" + langs + "}";
    }

    public static final class Builder extends ChannelModel.TvgInfo.Builder {

        public byte flags;

        public String id;

        public String name;

        public String logo;

        public int shift;

        /**
         * Stays null until the first addLang call creates it.
         */
        public ImmutableList.Builder<String> langs;

        /**
         * Languages waiting to be copied into langs; addLang merges them on its first call and
         * then sets this to null.
         */
        public ImmutableList<String> pendingLangs;
    }
}
