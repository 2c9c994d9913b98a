package app.xmltv;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.common.collect.ImmutableList;

/**
 * The shown implementation compares any XmlTvChannel by id, display names and icon. Only icon may
 * be null.
 */
public abstract class XmlTvChannel {

    /**
     * @return Channel id in XMLTV playlist.
     */
    public abstract String id();

    /**
     * @return a list of localized channel display names.
     */
    public abstract ImmutableList<LocalizedValue> displayNames();

    /**
     * @return URI of icon or {@code null} in case icon is absent.
     */
    @Nullable
    public abstract Uri icon();
}
