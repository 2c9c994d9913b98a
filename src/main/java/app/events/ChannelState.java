/*
 * Abstract read-only view of a channel's displayed state: a progress value with position, duration
 * and label, an artwork size, a text badge, and a title and subtitle.
 */
package app.events;

import tuning.VideoSize;

public abstract class ChannelState {
    public abstract Progress progress();

    public abstract VideoSize artwork();

    public abstract Badge badge();

    public abstract String title();

    public abstract String subtitle();

    public abstract static class Progress {
        public abstract int position();
        public abstract int duration();
        public abstract String label();
    }

    public static abstract class Badge {
        public abstract String text();
    }
}
