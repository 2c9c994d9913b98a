/*
 * Immutable holder of the five app-link values, returned through AppLink's getters. Equality is
 * checked through the AppLink getters, so an instance can equal any other AppLink with the same
 * text, color and three URIs, while hashing and toString read only its own fields.
 */
package app.tvcontent;

public final class AppLinkValue extends AppLink {

    public final String text;
    public final int color;
    public final String iconUri;
    public final String posterArtUri;
    public final String intentUri;

    public AppLinkValue(
            String text,
            int color,
            String iconUri,
            String posterArtUri,
            String intentUri) {

        this.text = text;
        this.color = color;
        this.iconUri = iconUri;
        this.posterArtUri = posterArtUri;
        this.intentUri = intentUri;
    }

    @Override
    public final String getText() {
        return text;
    }

    @Override
    public final int getColor() {
        return color;
    }

    @Override
    public final String getIconUri() {
        return iconUri;
    }

    @Override
    public final String getPosterArtUri() {
        return posterArtUri;
    }

    @Override
    public final String getIntentUri() {
        return intentUri;
    }

    /**
     * Any field may be null and each one is compared null-safely; color is compared as a plain
     * int.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (o instanceof AppLink) {
            AppLink that = (AppLink) o;
            return (this.text == null ? that.getText() == null : this.text.equals(that.getText()))
                    && (this.color == that.getColor())
                    && (this.iconUri == null ? that.getIconUri() == null : this.iconUri.equals(that.getIconUri()))
                    && (this.posterArtUri == null ? that.getPosterArtUri() == null : this.posterArtUri.equals(that.getPosterArtUri()))
                    && (this.intentUri == null ? that.getIntentUri() == null : this.intentUri.equals(that.getIntentUri()));
        }

        return false;
    }

    /**
     * Starts at 1 and, for each field in declaration order, multiplies by 1000003 and XORs in that
     * field's hash, with null counting as 0; the int arithmetic wraps on overflow, and because of
     * the ordering, swapping two field values usually changes the result.
     */
    @Override
    public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= (text == null) ? 0 : text.hashCode();
        h$ *= 1000003;
        h$ ^= color;
        h$ *= 1000003;
        h$ ^= (iconUri == null) ? 0 : iconUri.hashCode();
        h$ *= 1000003;
        h$ ^= (posterArtUri == null) ? 0 : posterArtUri.hashCode();
        h$ *= 1000003;
        h$ ^= (intentUri == null) ? 0 : intentUri.hashCode();
        return h$;
    }

    /**
     * Null fields are printed as the text null.
     */
    @Override
    public String toString() {
        return "AppLink{"
                + "text=" + text + ", "
                + "color=" + color + ", "
                + "iconUri=" + iconUri + ", "
                + "posterArtUri=" + posterArtUri + ", "
                + "intentUri=" + intentUri
                + "}";
    }
}
