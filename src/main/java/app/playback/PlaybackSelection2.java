/*
 * Immutable snapshot of playback tracks: the track groups for each track type, the selected group
 * and track for each type, and a decoder-reported video size for each video group. fromTrackInfo
 * rebuilds groups and selections from an ExoPlayer and its track selector, and withVideoSize
 * records a new size for the selected video group. Each new state they build is a
 * PlaybackTracksState that is validated before return, so selection indices stay inside the group
 * lists and there is one size slot per video group. The getters resolve selection indices back to
 * TrackInfo or VideoSize, and describe renders everything as a multi-line log dump.
 */
package app.playback;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.auto.value.AutoValue;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import app.common.CommonUtils;
import tuning.VideoSize;

@AutoValue
public abstract class PlaybackSelection2 {

    /**
     * Shared empty state, returned when the selector has no mapped track info. Its empty size
     * array matches its zero video groups, so it passes validate.
     */
    public static final PlaybackTracksState EMPTY;
    static {
        PlaybackTracksState stub = new PlaybackTracksState(PlaybackTracks.EMPTY, SelectedTracks.EMPTY, PlaybackVideoSizes.EMPTY);
        // Validated once at class load, so a broken empty state fails class initialization instead
        // of failing on later use.
        stub.validate();
        EMPTY = stub;
    }

    @Nullable
    public final VideoSize getSelectedVideoSize(boolean fallbackToFormat) {
        SelectedTrack selectedVideo = getSelections().selections[C.TRACK_TYPE_VIDEO];
        if (selectedVideo == null) {
            return null;
        }

        int groupIdx = selectedVideo.getGroupIndex();
        VideoSize videoSize = getVideoSizes().sizes[groupIdx];
        if (videoSize == null && fallbackToFormat) {
            TrackGroup group = getGroups().groups[C.TRACK_TYPE_VIDEO].get(groupIdx);
            int trackIdx = selectedVideo.getTrackIndex();
            Format format = group.getTracks().get(trackIdx).getFormat();
            // A format with neither width nor height positive gives no size, so null is returned;
            // one positive dimension is enough to build a size.
            if (format.width > 0 || format.height > 0) {
                videoSize = VideoSize.fromFormat(format);
            }
        }
        return videoSize;
    }

    /**
     * Resolves the selection for a track type to its TrackInfo: the group index picks from that
     * type's group list, then the track index picks inside the group. Returns null when nothing of
     * that type is selected.
     */
    @Nullable
    public final TrackInfo getSelectedTrack(int type) {
        SelectedTrack oSelected = getSelections().getSelection(type);
        if (oSelected == null) {
            return null;
        }

        PlaybackTracks groups = getGroups();
        int groupIdx = oSelected.getGroupIndex();
        CommonUtils.checkTrackType(type);
        return groups.groups[type]
                .get(groupIdx)
                .getTracks()
                .get(oSelected.getTrackIndex());
    }

    /**
     * Builds one header line per group, as type name:group index (R:renderer G:group within
     * renderer), and appends the size for video groups that have one. Each track then gets a line
     * prefixed with " *" if selected or two spaces otherwise, and an empty group prints "  -".
     */
    public final String describe() {
        StringBuilder result = new StringBuilder(512);

        final PlaybackTracks groups = getGroups();
        final SelectedTracks selected = getSelections();
        final PlaybackVideoSizes videoSizes = getVideoSizes();

        // Types are printed in TRACK_TYPE_ORDER: video, then audio, then text.
        for (final int type : TRACK_TYPE_ORDER) {
            CommonUtils.checkTrackType(type);
            List<TrackGroup> typeGroups = groups.groups[type];
            SelectedTrack typeSelected = selected.getSelection(type);

            final int groupCount = typeGroups.size();
            for (int groupIdx = 0; groupIdx != groupCount; ++groupIdx) {
                final TrackGroup group = typeGroups.get(groupIdx);
                final TrackGroupPath format = group.getFormat();

                result.append(CommonUtils.trackTypeName(type))
                        .append(":").append(groupIdx)
                        .append(" (R:").append(format.getRendererIdx())
                        .append(" G:").append(format.getGroupIdx()).append(")");

                if (type == C.TRACK_TYPE_VIDEO) {
                    VideoSize videoSize = videoSizes.sizes[groupIdx];
                    if (videoSize != null) {
                        result.append(" (size: ").append(videoSize).append(")");
                    }
                }
                result.append("\n");

                final ImmutableList<TrackInfo> tracks = group.getTracks();
                if (tracks.isEmpty()) {
                    result.append("  -\n");
                    continue;
                }

                final int trackCount = tracks.size();
                for (int trackIdx = 0; trackIdx != trackCount; ++trackIdx) {
                    // Both indices must match, because track indices restart at 0 in every group.
                    final boolean isSelectedTrack = typeSelected != null &&
                            typeSelected.getGroupIndex() == groupIdx &&
                            typeSelected.getTrackIndex() == trackIdx;

                    result.append(isSelectedTrack ? " *" : "  ");
                    final Format trackFormat = tracks.get(trackIdx).getFormat();

                    result.append(Format.toLogString(trackFormat));

                    // Flag labels are added only for non-zero flags, so tracks without flags get
                    // no empty label.
                    if (trackFormat.selectionFlags != 0) {
                        result.append(" selection: ");
                        result.append(flagsToString(trackFormat.selectionFlags, SELECTION_FLAGS));
                    }
                    if (trackFormat.roleFlags != 0) {
                        result.append(" roles: ");
                        result.append(flagsToString(trackFormat.roleFlags, ROLE_FLAGS));
                    }
                    if (!tracks.get(trackIdx).isSupported()) {
                        result.append(" (unsupported)");
                    }

                    result.append("\n");
                }
            }
        }

        return result.toString();
    }

    /**
     * Collects the label of each flag whose bits are all set in flags and joins them with "|". For
     * example, C.SELECTION_FLAG_DEFAULT | C.SELECTION_FLAG_FORCED gives default|forced, and flags
     * of 0 give an empty string.
     */
    public static String flagsToString(int flags, ImmutableList<NamedFlag> allExpectedFlags) {
        ImmutableList.Builder<String> flagNames = ImmutableList.builderWithExpectedSize(allExpectedFlags.size());

        for (NamedFlag namedFlag : allExpectedFlags) {
            if ((flags & namedFlag.value) == namedFlag.value) {
                flagNames.add(namedFlag.label);
            }
        }

        return TextUtils.join("|", flagNames.build());
    }

    public static final int[] TRACK_TYPE_ORDER = new int[] {
            C.TRACK_TYPE_VIDEO,
            C.TRACK_TYPE_AUDIO,
            C.TRACK_TYPE_TEXT
    };

    /**
     * For each type in CommonUtils.TRACK_TYPES that has a selection, checks that the group index
     * is below the type's group count and the track index is below the group's track count. It
     * then checks that the video size array has exactly one slot per video group. Every path here
     * that builds a new state calls this before returning it.
     */
    public final void validate() {
        final PlaybackTracks groups = getGroups();
        final SelectedTracks selected = getSelections();
        final PlaybackVideoSizes videoSizes = getVideoSizes();

        for (int typeIdx = 0; typeIdx != 3; ++typeIdx) {
            final int type = CommonUtils.TRACK_TYPES[typeIdx];
            CommonUtils.checkTrackType(type);
            List<TrackGroup> trackGroups = groups.groups[type];
            SelectedTrack selectedTrack = selected.getSelection(type);

            if (selectedTrack != null) {
                final int selectedGrp_Idx = selectedTrack.getGroupIndex();

                CommonUtils.checkState(selectedGrp_Idx < trackGroups.size(),
                        "Playback tracks: %d, Selected idx: %d.",
                        trackGroups.size(),
                        selectedGrp_Idx);

                List<TrackInfo> tracks = trackGroups.get(selectedGrp_Idx).getTracks();

                CommonUtils.checkState(selectedTrack.getTrackIndex() < tracks.size(),
                        "Player tracks: %s, Selected idx: %d",
                        tracks.size(),
                        selectedTrack.getTrackIndex());
            }
        }

        CommonUtils.checkState(groups.groups[C.TRACK_TYPE_VIDEO].size() == videoSizes.sizes.length,
                "Video playback tracks: %d, video sizes: %d",
                groups.groups[C.TRACK_TYPE_VIDEO].size(),
                videoSizes.sizes.length);
    }

    /**
     * Builds the state from the player's current tracks and selections.
     * Known video sizes are kept only if the number of video groups is unchanged.
     */
    @NonNull
    public final PlaybackTracksState fromTrackInfo(@NonNull SimpleExoPlayer player,
                                                      @NonNull DisablableTrackSelector trackSelector) {
        // With no mapped track info there is nothing to read, so the shared empty state is
        // returned.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return EMPTY;
        }

        TrackSelectionArray trackSelections = player.getCurrentTrackSelections();
        PlaybackTracks.Builder groupsBuilder = new PlaybackTracks.Builder();
        // Both arrays are sized four so they can be indexed directly by the track type constant.
        int[] groupCounts = new int[4];
        SelectedTrack[] selections = new SelectedTrack[4];

        final int rendererCount = player.getRendererCount();
        for (int rendererIdx = 0; rendererIdx < rendererCount; ++rendererIdx) {
            final int type = player.getRendererType(rendererIdx);
            TrackSelection trackSelection = trackSelections.get(rendererIdx);

            // Skips renderers whose type is not among the first three entries of
            // CommonUtils.TRACK_TYPES, so their groups and selections never enter the state.
            boolean isKnownType = false;
            for (int typeIdx = 0; typeIdx < 3; ++typeIdx) {
                if (type == CommonUtils.TRACK_TYPES[typeIdx]) {
                    isKnownType = true;
                    break;
                }
            }
            if (!isKnownType) {
                continue;
            }

            TrackGroupArray rendererGroups = mappedTrackInfo.getTrackGroups(rendererIdx);
            final int groupCount = rendererGroups.length;
            for (int groupIdx = 0; groupIdx != groupCount; ++groupIdx) {
                com.google.android.exoplayer2.source.TrackGroup group = rendererGroups.get(groupIdx);
                ImmutableList.Builder<TrackInfo> tracks = ImmutableList.builderWithExpectedSize(group.length);
                for (int trackIdx = 0; trackIdx != group.length; ++trackIdx) {
                    // The support level comes from the selector's mapping, and
                    // TrackInfo.isSupported later reads it.
                    int supportLevel = mappedTrackInfo.getTrackSupport(rendererIdx, groupIdx, trackIdx);
                    Format format = group.getFormat(trackIdx);
                    tracks.add(new PlayerTrackInfo(format, supportLevel));
                }

                // Group indices are counted per track type across renderers. Two video renderers
                // with 2 and 1 groups give video groups 0, 1 and 2, and a selection refers to this
                // running index.
                int playbackGroupIdx = groupCounts[type]++;
                // Keeps the renderer index and the renderer's own group index, so the group can be
                // found again in ExoPlayer terms.
                GroupPath path = new GroupPath(rendererIdx, groupIdx);
                TrackGroup playbackGroup = new PlaybackTrack(path, tracks.build());
                CommonUtils.checkTrackType(type);
                groupsBuilder.groupBuilders[type].add(playbackGroup);

                // A group counts as selected only when the renderer's selection points at this
                // same group object. If several groups of one type match, the last one wins.
                if (trackSelection != null && trackSelection.getTrackGroup() == group) {
                    SelectedTrack selectedTrack =
                            new PlaybackSelection(playbackGroupIdx, ((ExoTrackSelection) trackSelection).getSelectedIndexInTrackGroup());
                    CommonUtils.checkTrackType(type);
                    selections[type] = selectedTrack;
                }
            }
        }

        PlaybackTracks groups = groupsBuilder.build();
        int oldVideoGroupCount = getGroups().groups[C.TRACK_TYPE_VIDEO].size();
        int newVideoGroupCount = groups.groups[C.TRACK_TYPE_VIDEO].size();
        // Known sizes survive only when the video group count is unchanged and still equals the
        // size array length. For example, 2 groups before and after keep both sizes, while 2
        // becoming 3 drops them for a null array of length 3, which keeps validate's size-count
        // rule.
        if (newVideoGroupCount == oldVideoGroupCount && newVideoGroupCount == getVideoSizes().sizes.length) {
            SelectedTracks selected = new SelectedTracks(Arrays.copyOf(selections, 4));
            PlaybackVideoSizes videoSizes = getVideoSizes();
            PlaybackTracksState newState = new PlaybackTracksState(groups, selected, videoSizes);
            newState.validate();
            return newState;
        }

        SelectedTracks selected = new SelectedTracks(Arrays.copyOf(selections, 4));
        PlaybackVideoSizes videoSizes = new PlaybackVideoSizes(new VideoSize[newVideoGroupCount]);
        PlaybackTracksState newState = new PlaybackTracksState(groups, selected, videoSizes);
        newState.validate();
        return newState;
    }

    @NonNull
    public final PlaybackSelection2 withVideoSize(@NonNull VideoSize videoSize) {
        SelectedTrack videoSelected = getSelections().getSelection(C.TRACK_TYPE_VIDEO);
        if (videoSelected == null) {
            throw new NullPointerException("No video tracks selected");
        }

        PlaybackVideoSizes videoSizes = getVideoSizes();
        int groupIdx = videoSelected.getGroupIndex();
        VideoSize[] sizes = videoSizes.sizes;
        PlaybackVideoSizes newVideoSizes;
        if (Objects.equals(sizes[groupIdx], videoSize)) {
            newVideoSizes = videoSizes;
        } else {
            VideoSize[] newSizes = Arrays.copyOf(sizes, sizes.length);
            newSizes[groupIdx] = videoSize;
            newVideoSizes = new PlaybackVideoSizes(newSizes);
        }

        // if size was not overridden - object identity should be preserved
        if (videoSizes == newVideoSizes) {
            return this;
        }

        PlaybackSelection2 newState = new PlaybackTracksState(getGroups(), getSelections(), newVideoSizes);
        newState.validate();

        return newState;
    }

    /**
     * Labels that describe prints for Format.selectionFlags.
     */
    public static final ImmutableList<NamedFlag> SELECTION_FLAGS = ImmutableList.of(
            new NamedFlag(C.SELECTION_FLAG_DEFAULT, "default"),
            new NamedFlag(C.SELECTION_FLAG_FORCED, "forced"),
            new NamedFlag(C.SELECTION_FLAG_AUTOSELECT, "autoselect")
    );

    /**
     * Labels that describe prints for Format.roleFlags, which appear in the output in this order.
     */
    public static final ImmutableList<NamedFlag> ROLE_FLAGS = ImmutableList.of(
            new NamedFlag(C.ROLE_FLAG_MAIN, "main"),
            new NamedFlag(C.ROLE_FLAG_ALTERNATE, "alternate"),
            new NamedFlag(C.ROLE_FLAG_SUPPLEMENTARY, "supplementary"),
            new NamedFlag(C.ROLE_FLAG_COMMENTARY, "commentary"),
            new NamedFlag(C.ROLE_FLAG_DUB, "dub"),
            new NamedFlag(C.ROLE_FLAG_EMERGENCY, "emergency"),
            new NamedFlag(C.ROLE_FLAG_CAPTION, "caption"),
            new NamedFlag(C.ROLE_FLAG_SUBTITLE, "subtitle"),
            new NamedFlag(C.ROLE_FLAG_SIGN, "sign"),
            new NamedFlag(C.ROLE_FLAG_DESCRIBES_VIDEO, "desc_video"),
            new NamedFlag(C.ROLE_FLAG_DESCRIBES_MUSIC_AND_SOUND, "desc_music_n_video"),
            new NamedFlag(C.ROLE_FLAG_ENHANCED_DIALOG_INTELLIGIBILITY, "enhanced_dialog_intelligibility"),
            new NamedFlag(C.ROLE_FLAG_TRANSCRIBES_DIALOG, "transcribes_dialog"),
            new NamedFlag(C.ROLE_FLAG_EASY_TO_READ, "easy_to_read"),
            new NamedFlag(C.ROLE_FLAG_TRICK_PLAY, "trick_play")
    );

    public abstract SelectedTracks getSelections();

    public abstract PlaybackTracks getGroups();

    public abstract PlaybackVideoSizes getVideoSizes();

    /**
     * Pairs a flag bit mask with the label that flagsToString prints for it.
     */
    public static final class NamedFlag {
        public final int value;
        public final String label;

        public NamedFlag(int value, String label) {
            this.value = value;
            this.label = label;
        }
    }
}
