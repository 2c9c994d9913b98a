/*
 * Immutable subtitle badge that stores one nullable language string and returns it as
 * ChannelState.Badge text().
 */
package app.events;

public final class Subtitles extends ChannelState.Badge {

    public final String language;

    public Subtitles(String language) {
        this.language = language;
    }

    @Override
    public final String text() {
        return language;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof ChannelState.Badge) {
            ChannelState.Badge that = (ChannelState.Badge) obj;
            return (this.language == null) ? (that.text() == null)
                : this.language.equals(that.text());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // With language null the result is 1 * 1000003 XOR 0, which is 1000003.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= (language == null) ? 0 : language.hashCode();
        return h$;
    }

    @Override
    public final String toString() {
        return "Subtitles{"
            + "language=" + language
            + "}";
    }
}
