/*
 * Immutable audio-track value that fills the ChannelState.Progress slots: position() returns
 * channels, duration() returns sampleRate and label() returns language. equals() matches any
 * Progress by those three accessors, and hashCode() mixes the same fields. The nested AudioBuilder
 * collects public fields and checks that both int values were marked set before it constructs an
 * Audio.
 */
package app.events;

public final class Audio extends ChannelState.Progress {

    public final int channels;
    public final int sampleRate;
    public final String language;

    public Audio(int channels, int sampleRate, String language) {
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.language = language;
    }

    @Override
    public final int position() {
        return channels;
    }

    @Override
    public final String label() {
        return language;
    }

    @Override
    public final int duration() {
        return sampleRate;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof ChannelState.Progress) {
            ChannelState.Progress that = (ChannelState.Progress) obj;
            return
                this.channels == that.position()
                && this.sampleRate == that.duration()
                && ((this.language == null) ? (that.label() == null)
                    : this.language.equals(that.label()));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Fields mix in declaration order, and a null language adds 0 in the last step.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= channels;
        h$ *= 1000003;
        h$ ^= sampleRate;
        h$ *= 1000003;
        h$ ^= (language == null) ? 0 : language.hashCode();
        return h$;
    }

    @Override
    public final String toString() {
        return "Audio{"
            + "channels=" + channels + ", "
            + "sampleRate=" + sampleRate + ", "
            + "language=" + language
            + "}";
    }

    public static final class AudioBuilder {
        public int channels;
        public int sampleRate;
        public String language;
        // Bit 0: channels set, bit 1: sampleRate set.
        public byte setFlags;

        /**
         * Callers must set both the field and its bit in setFlags, because build() never sets bits
         * itself; language is optional. Example: setFlags 0x2 (only sampleRate marked) fails the
         * 0x3 check, bit 0 is clear, so the message is "Missing required properties: channels".
         */
        public final Audio build() {
            if (setFlags != 0x3) {
                StringBuilder missing = new StringBuilder();
                if ((setFlags & 0x1) == 0) {
                    missing.append(" channels");
                }
                if ((setFlags & 0x2) == 0) {
                    missing.append(" sampleRate");
                }
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new Audio(channels, sampleRate, language);
        }
    }
}
