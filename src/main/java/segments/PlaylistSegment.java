/*
 * Holds one playlist entry as plain fields set once by the constructor, and hands them out through
 * the M3uSegment getters. The getters return the stored references as they are, so the segment's
 * contents are whatever the caller passed in.
 */
package segments;

import app.iptv.playlist.Headers;
import by.rennelor.playlist.m3u.M3uSegment;
import com.google.common.collect.ImmutableMap;

/**
 * One parsed playlist entry: its attributes, its tag attributes by tag name, title, URL and
 * duration.
 */
public final class PlaylistSegment extends M3uSegment {
    public final Headers attributes;
    /**
     * Tag attributes keyed by tag name, kept apart from the entry's own attributes.
     */
    public final ImmutableMap<String, Headers> attributeMap;
    public final String title;
    public final String url;
    /**
     * Duration as a float, as the playlist entry gives it.
     */
    public final float duration;

    public PlaylistSegment(Headers attributes, ImmutableMap<String, Headers> attributeMap,
                           String title, String url, float duration) {
        this.attributes = attributes;
        this.attributeMap = attributeMap;
        this.title = title;
        this.url = url;
        this.duration = duration;
    }

    @Override
    public Headers getAttributes() {
        return attributes;
    }

    @Override
    public ImmutableMap<String, Headers> getAttributeMap() {
        return attributeMap;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public float getDuration() {
        return duration;
    }

    /**
     * Shows only the title and duration; the attributes and URL are left out of the text.
     */
    @Override
    public String toString() {
        return "PlaylistSegment{title=" + title + ", duration=" + duration + "}";
    }
}
