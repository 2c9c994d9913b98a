/*
 * Abstract M3U channel entry with accessors for number, title, stream URI, logo, groups, guide
 * (tvg) and catchup attributes, and VLC and Kodi option headers. A prefetch hook runs before the
 * option headers are read. The final toString builds a compact description: it masks the stream
 * URI and leaves out null or empty optional parts. TvgInfo.Builder's addLang fills the language
 * list of a Tvg.Builder lazily.
 */
package app.iptv.playlist;

import android.net.Uri;
import android.text.TextUtils;
import fileaccess.UriMasker;
import checks.Assertions;
import java.util.AbstractCollection;
import com.google.common.collect.ImmutableList;
import work.impl.MiscUtils;

/** A channel entry of an M3U playlist. */
public abstract class ChannelModel {

    public abstract float duration();

    public abstract String displayNumber();

    public abstract String title();

    public abstract String uri();

    /** URI of the channel logo. */
    public abstract Uri logoUri();

    public abstract ImmutableList<String> groups();

    /** Guide (tvg) attributes of the channel. */
    public abstract TvgInfo tvg();

    /** Catchup attributes of the channel. */
    public abstract CatchupInfo catchup();

    /** VLC options given for the channel. */
    public abstract Headers vlcOpts();

    /** Kodi properties given for the channel. */
    public abstract Headers kodiProps();

    /**
     * toString calls this before reading vlcOpts and kodiProps, and Channel.equals calls it on the
     * other model at the same point.
     */
    public abstract void prefetch();

    public abstract static class TvgInfo {
        public abstract String id();
        public abstract String name();
        public abstract String logo();
        public abstract int shift();
        public abstract ImmutableList<String> langs();

        public abstract static class Builder {
            /** Adds a two-letter language code. */
            public final void addLang(String lang) {
                // Any code that is not exactly two characters fails the state check. The cast
                // means only a Tvg.Builder can call this; another subclass gets
                // ClassCastException.
                Assertions.checkState(lang.length() == 2);
                Tvg.Builder builder = (Tvg.Builder) this;
                // The list builder is created on first use. Languages already held in pendingLangs
                // are copied in first and then cleared. Example: pendingLangs [en] and
                // addLang("fr") leave langs holding en, fr and pendingLangs null.
                if (builder.langs == null) {
                    if (builder.pendingLangs == null) {
                        builder.langs = new ImmutableList.Builder<>();
                    } else {
                        (builder.langs = new ImmutableList.Builder<>()).addAll(builder.pendingLangs);
                        builder.pendingLangs = null;
                    }
                }
                builder.langs.add(lang);
            }
        }
    }

    // Catchup-specific attributes.
    public abstract static class CatchupInfo {
        public abstract String type();
        public abstract int days();
        public abstract String source();
    }

    @Override
    public final String toString() {
        Uri uri = logoUri();
        AbstractCollection tags = groups();
        TvgInfo info = tvg();
        CatchupInfo source = catchup();
        // prefetch runs after the other accessors and right before the header values are read.
        prefetch();
        Headers vlcOptions = vlcOpts();
        Headers kodiOptions = kodiProps();
        // Optional parts appear only when present: a null logo, tvg or catchup and empty groups or
        // option headers are omitted. Groups are joined with '|', so [News, Sport] prints
        // groups=News|Sport. The stream URI is passed through UriMasker before printing.
        return MiscUtils.appendStrings(
                new StringBuilder().append("Channel{")
                        .append("duration=").append(duration()).append(", ")
                        .append("displayNumber=").append(displayNumber()).append(", ")
                        .append("title=").append(title()).append(", ")
                        .append("uri=").append(UriMasker.maskUriString(uri())).append(", ")
                        .append(uri == null ? "" : "logoUri=" + uri + ", ")
                        .append(tags.isEmpty() ? "" : "groups=" + TextUtils.join("|", tags) + ", ")
                        .append(info == null ? "" : "tvg=" + info + ", ")
                        .append(source == null ? "" : "catchup=" + source + ", ")
                        .append(vlcOptions.namesAndValues.length == 0 ? "" : "vlcOpts=" + vlcOptions + ", "),
                kodiOptions.namesAndValues.length == 0 ? "" : "kodiProps=" + kodiOptions,
                "}");
    }
}
