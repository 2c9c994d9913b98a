/*
 * Immutable catchup attributes of a playlist channel: a type, a day count and an optional source.
 * They are held in public final fields and also returned by the CatchupInfo accessors. Equality
 * works against any CatchupInfo.
 */
package app.iptv.playlist;

import work.impl.MiscUtils;

public final class Catchup extends ChannelModel.CatchupInfo {
    public final String type;
    public final int days;
    public final String source;

    /**
     * Nothing is checked here, but equals and hashCode call type directly, so type must be
     * non-null; source may be null.
     */
    public Catchup(String type, int days, String source) {
        this.type = type;
        this.days = days;
        this.source = source;
    }

    @Override
    public final int days() {
        return days;
    }

    @Override
    public final String source() {
        return source;
    }

    @Override
    public final String type() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ChannelModel.CatchupInfo) {
            ChannelModel.CatchupInfo other = (ChannelModel.CatchupInfo) o;
            return type.equals(other.type())
                    && days == other.days()
                    && (source == null ? other.source() == null : source.equals(other.source()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= type.hashCode();
        h *= 1000003;
        h ^= days;
        h *= 1000003;
        h ^= (source == null) ? 0 : source.hashCode();
        return h;
    }

    /**
     * The builder already holds the text up to "source=". For example, type "default" with 7 days
     * gives "Catchup{type=default, days=7, source=", and the source and the closing brace are
     * passed on to appendStrings.
     */
    @Override
    public String toString() {
        return MiscUtils.appendStrings(
                new StringBuilder("Catchup{type=").append(type).append(", days=").append(days).append(", source="),
                source, "}");
    }
}
