package epg;

import android.net.Uri;

import app.iptv.playlist.Catchup;
import app.iptv.playlist.Channel;
import app.iptv.playlist.Headers;
import app.iptv.playlist.M3uParser;
import app.iptv.playlist.Tvg;
import by.rennelor.playlist.m3u.M3uSegment;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.functions.Function;

/**
 * Playlist parse steps over the state of one parse, chosen by kind. 6 turns one playlist segment,
 * with the header's attributes merged in, into a flow of zero or one channel: a segment that fails
 * to become a channel (no URL, no title) is dropped with a warning on the state's logger.
 */
public final class StepMapper implements Function {
    public final int kind;
    public final M3uParser.ParserState state;

    public StepMapper(M3uParser.ParserState state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public Object apply(Object obj) {
        switch (kind) {
            case 6: {
                M3uSegment segment = (M3uSegment) obj;
                try {
                    return Flowable.just(toChannel(segment));
                } catch (Exception e) {
                    state.logger.warn("Failed to create channel from {}. Drop.\n", segment, e);
                    return Flowable.empty();
                }
            }
            default:
                throw new IllegalArgumentException("Unknown kind: " + kind);
        }
    }

    public Channel toChannel(M3uSegment segment) {
        // An #EXTGRP tag names the group of its channel and of the channels after it that name
        // no group. A group-title attribute names the channel's own group and wins over it.
        Headers groupTag = segment.getAttributeMap().get("EXTGRP");
        if (groupTag != null && !groupTag.isEmpty()) {
            state.group = groupTag.value(groupTag.size() - 1);
        }
        String group = firstOf(segment, "group-title");
        if (group == null) {
            group = state.group;
        }
        ImmutableList groups = group == null
                ? ImmutableList.of()
                : ImmutableList.copyOf(M3uParser.SPLITTER.split(group));

        String logo = firstOf(segment, "tvg-logo");
        Uri logoUri = logo == null ? null : Uri.parse(logo);

        Tvg.Builder tvg = new Tvg.Builder();
        tvg.id = firstOf(segment, "tvg-id");
        tvg.name = firstOf(segment, "tvg-name");
        tvg.logo = logo;
        // Hours; a fraction is cut off.
        tvg.shift = number(segment, "tvg-shift", 0);
        String langs = firstOf(segment, "tvg-lang", "tvg-language");
        if (langs != null) {
            for (String lang : M3uParser.SPLITTER.split(langs)) {
                // Only two-letter codes are kept.
                if (lang.length() == 2) {
                    tvg.addLang(lang.toLowerCase());
                }
            }
        }
        Tvg tvgInfo = tvg.id == null && tvg.name == null && tvg.logo == null && tvg.shift == 0
                && tvg.langs == null
                ? null
                : new Tvg(tvg.id, tvg.name, tvg.logo, tvg.shift,
                tvg.langs == null ? ImmutableList.of() : tvg.langs.build());

        // The first of the days keys given counts; none, or no positive number, gives -1 (no days).
        int days = -1;
        for (String key : M3uParser.CATCHUP_KEYS) {
            if (firstOf(segment, key) != null) {
                days = number(segment, key, -1);
                break;
            }
        }
        if (days <= 0) {
            days = -1;
        }
        String source = firstOf(segment, "catchup-source");
        String type = firstOf(segment, "catchup", "catchup-type");
        // Without a type, a catch-up source is a full template ("default"), and days alone mean
        // the stream's own archive ("shift").
        if (type == null && source != null) {
            type = "default";
        } else if (type == null && days != -1) {
            type = "shift";
        }
        Catchup catchup = type == null ? null : new Catchup(type, days, source);

        Headers vlcOpts = segment.getAttributeMap().get("EXTVLCOPT");
        Headers kodiProps = segment.getAttributeMap().get("KODIPROP");
        return new Channel(segment.getDuration(), firstOf(segment, "tvg-chno"), segment.getTitle(),
                segment.getUrl(), logoUri, groups, tvgInfo, catchup,
                vlcOpts == null ? Headers.EMPTY : vlcOpts,
                kodiProps == null ? Headers.EMPTY : kodiProps);
    }

    /**
     * The value of the first of the names that the segment gives with a value, or null.
     */
    public static String firstOf(M3uSegment segment, String... names) {
        for (String name : names) {
            String value = segment.getAttribute(name);
            if (!Strings.isNullOrEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    /**
     * The attribute as a whole number (a fraction is cut off), or fallback when it is absent or
     * not a number, which is logged.
     */
    public int number(M3uSegment segment, String name, int fallback) {
        String value = firstOf(segment, name);
        if (value == null) {
            return fallback;
        }
        try {
            return (int) Float.parseFloat(value);
        } catch (NumberFormatException e) {
            state.logger.warn("Invalid {} [{}] of channel {}. Ignore.", name, value, segment.getTitle());
            return fallback;
        }
    }
}
