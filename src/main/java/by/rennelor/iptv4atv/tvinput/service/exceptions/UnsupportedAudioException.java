/*
 * Checked exception for unsupported audio that carries the track list. Its message joins each
 * track's toString with ", ", and the list stays reachable through tracks.
 */
package by.rennelor.iptv4atv.tvinput.service.exceptions;

import android.text.TextUtils;

import app.playback.TrackInfo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.List;

import java.util.Objects;

public class UnsupportedAudioException extends Exception {

    public static final int serialVersionUID = 0;

    public final List<TrackInfo> tracks;

    /**
     * requireNonNull runs before the message is built, so null tracks fail with
     * NullPointerException; an empty list leaves nothing after "Tracks: ".
     */
    public UnsupportedAudioException(ImmutableList<TrackInfo> tracks) {
        super("Unsupported audio. Tracks: " + TextUtils.join(", ",
                Iterables.transform(Objects.requireNonNull(tracks), TrackInfo::toString)
        ));
        this.tracks = tracks;
    }
}
