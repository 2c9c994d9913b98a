package app.playback;

import android.util.Pair;
import by.rennelor.iptv4atv.tvinput.service.IptvTvInputService;
import mapping.TrackMapping;
import trackselection.BaseTrackSelector;
import trackselection.TrackChoice;

/**
 * When disabled, this track selector selects nothing in {@link #selectTrack}.
 */
public final class DisablableTrackSelector extends BaseTrackSelector {

    public boolean disabled = false;

    public DisablableTrackSelector(IptvTvInputService service) {
        super(service);
    }

    @Override
    public Pair<TrackChoice.Spec, BaseTrackSelector.SelectionScore> selectTrack(TrackMapping mappedTrackInfo,
                                                                               int[][] rendererFormatSupports,
                                                                               BaseTrackSelector.SelectorParameters params,
                                                                               String tag) {
        return disabled ? null : super.selectTrack(mappedTrackInfo, rendererFormatSupports, params, tag);
    }

}
