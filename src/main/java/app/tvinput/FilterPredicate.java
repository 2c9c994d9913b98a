/*
 * Guava predicate whose test is chosen by kind: supported tracks, recordings whose auto-added time
 * is not -1, channels offering catch-up, sticky previews, or guided actions other than the two
 * UDPXY ones. Each case casts the argument to its own type, so passing the wrong type for a kind
 * throws ClassCastException.
 */
package app.tvinput;

import androidx.leanback.widget.Action;
import androidx.leanback.widget.GuidedAction;

import by.rennelor.iptv4atv.ui.setup.PlaylistInstallationSummaryFragment;

import com.google.common.base.Predicate;

import java.util.Objects;

import app.tvcontent.RecordingBase;
import app.tvcontent.ChannelPlaybackView;
import app.tvcontent.Preview;
import app.playback.TrackInfo;
import app.dispatch.StickyPreviews;

public final class FilterPredicate implements Predicate {

    public final int kind;

    public FilterPredicate(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean apply(Object object) {
        switch (this.kind) {
            case 0:
                return ((TrackInfo) object).isSupported();
            case 1:
                return ((RecordingBase) object).getAddedAutoMillis() != -1L;
            case 2:
                return ((ChannelPlaybackView) object).getOptions().getCatchup() != null;
            case 3:
                return StickyPreviews.isStickyPreview((Preview) object);
            case 4: {
                Action action = (GuidedAction) object;
                Objects.requireNonNull(action);
                return action.getId() != PlaylistInstallationSummaryFragment.ACTION_ID_UDPXY_NOTE;
            }
            // Kinds 5 and above all land here. As in case 4, a null action throws
            // NullPointerException before its ID is compared.
            default: {
                Action action = (GuidedAction) object;
                Objects.requireNonNull(action);
                return action.getId() != PlaylistInstallationSummaryFragment.ACTION_ID_UDPXY;
            }
        }
    }
}
