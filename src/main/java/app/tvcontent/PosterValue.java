/*
 * Immutable ChannelInternalData value whose five fields back its getters: id as getSrc, title as
 * getHttpUserAgent, subtitle as getHttpReferrer, dimensions as getCatchup and artwork as getDrm.
 * Equality and hashing follow these getters, so it can equal any other ChannelInternalData with
 * matching values.
 */
package app.tvcontent;

public final class PosterValue extends ChannelInternalData {

    public final String id;
    public final String title;
    public final String subtitle;
    public final Catchup dimensions;
    public final Artwork artwork;

    public PosterValue(
            String id,
            String title,
            String subtitle,
            Catchup dimensions,
            Artwork artwork) {

        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.dimensions = dimensions;
        this.artwork = artwork;
    }

    @Override
    public String getSrc() {
        return id;
    }

    @Override
    public String getHttpUserAgent() {
        return title;
    }

    @Override
    public String getHttpReferrer() {
        return subtitle;
    }

    @Override
    public Catchup getCatchup() {
        return dimensions;
    }

    @Override
    public Artwork getDrm() {
        return artwork;
    }

    /**
     * id is dereferenced without a null check, so it must be non-null; the other four fields are
     * compared null-safely, with dimensions and artwork using their own equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (o instanceof ChannelInternalData) {
            ChannelInternalData that = (ChannelInternalData) o;
            return (this.id.equals(that.getSrc()))
                    && (this.title == null ? that.getHttpUserAgent() == null : this.title.equals(that.getHttpUserAgent()))
                    && (this.subtitle == null ? that.getHttpReferrer() == null : this.subtitle.equals(that.getHttpReferrer()))
                    && (this.dimensions == null ? that.getCatchup() == null : this.dimensions.equals(that.getCatchup()))
                    && (this.artwork == null ? that.getDrm() == null : this.artwork.equals(that.getDrm()));
        }

        return false;
    }

    /**
     * Folds the five fields in order by multiplying by 1000003 and XORing in each hash; nulls
     * count as 0, except id, which must be set.
     */
    @Override
    public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= id.hashCode();
        h$ *= 1000003;
        h$ ^= (title == null) ? 0 : title.hashCode();
        h$ *= 1000003;
        h$ ^= (subtitle == null) ? 0 : subtitle.hashCode();
        h$ *= 1000003;
        h$ ^= (dimensions == null) ? 0 : dimensions.hashCode();
        h$ *= 1000003;
        h$ ^= (artwork == null) ? 0 : artwork.hashCode();
        return h$;
    }
}
