package app.playback;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.common.collect.ImmutableList;

import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;

/**
 * While a channel plays, the session reports video or audio as unsupported when every
 * track of that type is unsupported by the renderers, and the player gives up when neither audio
 * nor video has a supported track. A track beyond the device's declared capabilities still counts
 * as supported.
 */
@RunWith(HostTestRunner.class)
public class PlaybackTracksTest {

    @Test
    public void groupsWithOnlyUnsupportedTracksAreReportedAsUnsupported() {
        TrackGroup unsupported = group(0, C.FORMAT_UNSUPPORTED_SUBTYPE, C.FORMAT_UNSUPPORTED_DRM);
        ImmutableList<TrackGroup> groups = ImmutableList.of(unsupported, group(1, C.FORMAT_UNSUPPORTED_TYPE));

        assertTrue(PlaybackTracks.hasOnlyUnsupportedTracks(groups));
        assertTrue(PlaybackTracks.hasNoSupportedTracks(groups));

        ImmutableList<TrackGroup> withExceeding = ImmutableList.of(unsupported,
                group(1, C.FORMAT_UNSUPPORTED_TYPE, C.FORMAT_EXCEEDS_CAPABILITIES));
        assertFalse(PlaybackTracks.hasOnlyUnsupportedTracks(withExceeding));
        assertFalse(PlaybackTracks.hasNoSupportedTracks(withExceeding));
        assertFalse(PlaybackTracks.hasNoSupportedTracks(ImmutableList.of(group(0, C.FORMAT_HANDLED))));
    }

    @Test
    public void aTypeWithoutTracksIsNotUnsupportedButHasNoSupportedTrack() {
        ImmutableList<TrackGroup> none = PlaybackTracks.EMPTY.groups[C.TRACK_TYPE_VIDEO];

        assertFalse(PlaybackTracks.hasOnlyUnsupportedTracks(none));
        assertTrue(PlaybackTracks.hasNoSupportedTracks(none));
    }

    private static TrackGroup group(int groupIdx, int... supportLevels) {
        ImmutableList.Builder<TrackInfo> tracks = ImmutableList.builder();
        for (int support : supportLevels) {
            tracks.add(new PlayerTrackInfo(new Format.Builder().setSampleMimeType("video/avc").build(), support));
        }
        return new PlaybackTrack(new GroupPath(0, groupIdx), tracks.build());
    }
}
