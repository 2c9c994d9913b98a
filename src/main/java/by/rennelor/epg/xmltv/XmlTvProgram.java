package by.rennelor.epg.xmltv;

import android.net.Uri;

import androidx.annotation.Nullable;

import app.xmltv.LocalizedValue;
import app.xmltv.ProgramRating;

import com.google.common.collect.ImmutableList;

/**
 * One XMLTV programme. Start and end times are UTC millis, the zone offsets of the guide already
 * applied.
 */
public abstract class XmlTvProgram {

    /**
     * @return id of the channel in the XMLTV guide.
     */
    public abstract String channelId();

    public abstract ImmutableList<LocalizedValue> titles();

    public abstract ImmutableList<LocalizedValue> subTitles();

    public abstract ImmutableList<LocalizedValue> descriptions();

    /**
     * @return URI of icon or {@code null} in case icon is absent.
     */
    @Nullable
    public abstract Uri icon();

    public abstract ImmutableList<LocalizedValue> categories();

    public abstract long startTimeUtcMs();

    public abstract long endTimeUtcMs();

    public abstract ImmutableList<ProgramRating> ratings();
}
