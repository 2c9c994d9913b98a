package app.events;

import app.playlist.PlaylistSettingsBase;
import app.playlist.install.ChannelStats;
import com.google.common.collect.ImmutableList;

/**
 * Abstract program description: titles, start and duration in seconds, rating, tags, images,
 * description and a live flag.
 */
public abstract class ProgramDetails {
    public abstract Titles titles();
    public abstract long startSec();
    public abstract ChannelStats rating();
    public abstract ImmutableList<String> tags();
    public abstract PlaylistSettingsBase images();
    public abstract String description();
    public abstract boolean isLive();
    public abstract long durationSec();

    public abstract static class Titles {
        public abstract String title();
        public abstract String subtitle();
    }
}
