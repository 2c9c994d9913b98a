/*
 * Track selector that can suppress text track selection at runtime. While the public disabled flag
 * is true, selectTextTrack returns null and no text track is chosen; otherwise the default
 * selection logic runs. The flag is read on every call, so a change takes effect at the next
 * selection pass.
 */
package app.playback;

import android.util.Pair;
import by.rennelor.iptv4atv.tvinput.service.IptvTvInputService;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;

/**
 * When disabled, this track selector selects nothing in {@link #selectTextTrack}.
 */
public final class DisablableTrackSelector extends DefaultTrackSelector {

    public boolean disabled = false;

    public DisablableTrackSelector(IptvTvInputService service) {
        super(service);
    }

    @Override
    public Pair<ExoTrackSelection.Definition, Integer> selectTextTrack(MappedTrackInfo mappedTrackInfo,
                                                                               int[][][] rendererFormatSupports,
                                                                               DefaultTrackSelector.Parameters params,
                                                                               String tag) throws ExoPlaybackException {
        // Returning null tells the base selector that no text track was selected in this pass.
        return disabled ? null : super.selectTextTrack(mappedTrackInfo, rendererFormatSupports, params, tag);
    }

}
