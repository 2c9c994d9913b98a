/*
 * Turns each playback state reported by the player controller into Android TV track lists and
 * per-type selected ids, and passes changes to an optional TrackSelectionListener.
 * onTracksChanged, onFirstFrameRendered and setAspectRatio (which the playback-settings stream
 * also drives) all run updateTracks before updateSelection, because the selection step indexes
 * into the lists the track step has just stored. trackLists and selectedIds are indexed by track
 * type value and shared by both steps, and lastSelection feeds video-size fallbacks and later
 * rebuilds. onMediaInfoChanged clears this state, so the next state counts as a first update.
 */
package by.rennelor.iptv4atv.tvinput.service;

import android.media.tv.TvTrackInfo;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import analytics.Analytics;
import compat.TvTrackInfoCompat;
import device.BuildFlags;
import com.google.common.collect.Iterables;
import app.playback.MediaSourceInfo;
import app.playback.PlaybackSelection2;
import app.playback.PlaybackVideoSizes;
import app.playback.PlayerController;
import app.playback.RecoverPlan;
import app.playback.SelectedTrack;
import app.playback.SelectedTracks;
import app.playback.TrackGroup;
import app.playback.TrackInfo;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.internal.functions.Functions;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import app.tvinput.TrackInfoUtils;
import tvinput.PlaybackSettingsSource;
import checks.Assertions;
import tuning.VideoSize;
import tuning.VideoSizeValue;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Format;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts exoplayer's tracks information to TV framework's.
 * Manages aspect ratio and tracks selection.
 */
public final class TvTracksManager implements PlayerController.Listener {

    private static final Logger LOG = LoggerFactory.getLogger("TvTracksManager");
    /**
     * Holds the playback-settings subscription made in the constructor.
     */
    public final CompositeDisposable disposables;

    /**
     * All present TvTrackInfo entries of every type, flattened in TRACK_TYPES order; it stays
     * empty until a state yields a track, and onTracksChanged uses that emptiness to spot the
     * first update for the current media.
     */
    private ImmutableList trackGroups;
    /**
     * Last state accepted by onTracksChanged, or null before any state and after a media change;
     * aspect-ratio and first-frame rebuilds reuse it, and the video branch reads its size as a
     * fallback.
     */
    private PlaybackSelection2 lastSelection;

    /**
     * Id last reported as selected for each track type, with null meaning nothing is selected;
     * updateSelection compares against it so that only changed types are notified.
     */
    public String[] selectedIds;
    /**
     * Holds, per track type, one entry per track group in renderer order, absent where the group
     * has no supported track; a slot is null when the renderer has no groups. Keeping absent
     * entries makes a list index equal to the group index that updateSelection looks up.
     */
    public List<Optional<TvTrackInfo>>[] trackLists;

    @Nullable public TrackSelectionListener listener;
    /**
     * Forced display aspect ratio: 0 keeps the stream's shape, and any other value makes video
     * widths equal to height times this ratio.
     */
    private float aspectRatio;
    /**
     * Until the first frame arrives, a video selection with an unknown size is withheld; it is
     * reset on every media change.
     */
    private boolean firstFrameRendered = false;

    /**
     * The second argument is the starting aspect ratio; the settings stream may replace it later
     * through setAspectRatio.
     */
    public TvTracksManager(PlayerController player, float discardVideoSize) {
        this.disposables = new CompositeDisposable();
        this.selectedIds = new String[Assertions.TRACK_TYPES.length];
        //noinspection unchecked
        this.trackLists = new ImmutableList[Assertions.TRACK_TYPES.length];
        // With every slot null this yields an empty list, so the first onTracksChanged is treated
        // as a first update.
        this.trackGroups = createTrackGroups(trackLists);
        Analytics.ensureInitialized();
        this.aspectRatio = discardVideoSize;

        player.addListener(this);

        // Each settings emission passes its aspect ratio to setAspectRatio, which ignores
        // unchanged values; the empty handlers drop stream errors and completion.
        disposables.add(PlaybackSettingsSource.observePlaybackSettings()
            .subscribe(previous -> setAspectRatio(previous.aspectRatio), Functions.emptyConsumer(), Functions.EMPTY_ACTION));

        LOG.debug("TvTracksManager started with:\n  aspect ratio: {}", formatAspectRatio(aspectRatio));
    }

    /**
     * Used only for log labels: 0 prints original, and values within 0.001 of 4/3 or 16/9 print
     * 4:3 or 16:9, so 1.7778 gives 16:9 while 2.35 prints as 2.35.
     */
    private static String formatAspectRatio(float aspectRatio) {
        return (aspectRatio == 0.0f) ? "original" :
            isExactlyMatch(4.f / 3, aspectRatio) ? "4:3" :
            isExactlyMatch(16.f / 9, aspectRatio) ? "16:9" :
            String.valueOf(aspectRatio);
    }

    /**
     * Skips null slots and absent entries, so a slot holding [x, absent, y] contributes x then y;
     * the result is the list that listeners receive.
     */
    private static ImmutableList createTrackGroups(List<Optional<TvTrackInfo>>[] trackLists) {
        ImmutableList.Builder<TvTrackInfo> listBuilder = ImmutableList.builderWithExpectedSize(Assertions.TRACK_TYPES.length);
        for (int trackType : Assertions.TRACK_TYPES) {
            List<Optional<TvTrackInfo>> trackItems = trackLists[trackType];
            if (trackItems != null) {
                // only present tracks are exposed
                listBuilder.addAll(Optional.presentInstances(trackItems));
            }
        }
        return listBuilder.build();
    }

    public void setTrackSelectionListener(@Nullable TrackSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Builds a fresh per-type array from a state and writes no fields, reading only aspectRatio
     * and lastSelection; a type whose renderer has no groups keeps a null slot, and an unknown
     * type value throws IllegalArgumentException.
     */
    private List<Optional<TvTrackInfo>>[] createTrackLists(PlaybackSelection2 state) {
        //noinspection unchecked
        List<Optional<TvTrackInfo>>[] tvTrackLists = new ImmutableList[Assertions.TRACK_TYPES.length];

        PlaybackVideoSizes videoSelection = state.getVideoSizes();
        for (int trackType : Assertions.TRACK_TYPES) {
            int renderer = Assertions.rendererIndex(trackType);

            List<TrackGroup> list = state.getGroups().getTrackGroupsForRenderer(renderer);
            // Leaving the slot null rather than empty makes hasTracks report false and gives
            // updateSelection no id for this type.
            if (list.isEmpty()) {
                continue;
            }

            SelectedTrack selectedTrack = state.getSelections().getSelection(renderer);

            ImmutableList.Builder<Optional<TvTrackInfo>> tvTrackBuilder = ImmutableList.builderWithExpectedSize(list.size());
            int itemCount = list.size();
            for (int i = 0; i != itemCount; ++i) {
                TrackGroup trackGroup = list.get(i);

                // The renderer's selection applies only to the group it points at; every other
                // group falls back to its first supported track.
                SelectedTrack selectedTrackInGroup = (selectedTrack != null && selectedTrack.getGroupIndex() == i) ?
                    selectedTrack : null;

                TrackInfo trackInfo = findTrackInfo(trackGroup, selectedTrackInGroup);
                TvTrackInfo tvTrackInfo;

                // A group with no supported track gets an absent entry, which keeps the list
                // aligned with group indexes.
                if (trackInfo != null) {
                    Format format = trackInfo.getFormat();
                    switch (trackType) {
                        case TvTrackInfo.TYPE_AUDIO: {
                            TvTrackInfo.Builder builder =
                                new TvTrackInfo.Builder(TvTrackInfo.TYPE_AUDIO, trackId(TvTrackInfo.TYPE_AUDIO, i));
                            // A value of -1 marks the field as unknown in the ExoPlayer format, so
                            // it is left off the TV track.
                            if (format.channelCount != -1) {
                                builder.setAudioChannelCount(format.channelCount);
                            }
                            if (format.sampleRate != -1) {
                                builder.setAudioSampleRate(format.sampleRate);
                            }
                            TrackInfoUtils.applyTrackMetadata(builder, format);
                            tvTrackInfo = builder.build();
                            break;
                        }

                        case TvTrackInfo.TYPE_VIDEO: {
                            // The size comes from the state's video sizes for this group first,
                            // then from the format, then from the previous state.
                            VideoSize sizeFromSelection = videoSelection.select(i);
                            VideoSize vSize = VideoSize.isUnset(sizeFromSelection) ?
                                // if size is still unknown. use the one from the format
                                VideoSize.fromFormat(format) : sizeFromSelection;

                            if (VideoSize.isUnset(vSize)) {
                                // it still might not be set. Keep the previously selected size if it is known.
                                VideoSize oldSelectedSize = lastSelection != null ?
                                    lastSelection.getSelectedVideoSize(false) : null;
                                if (!VideoSize.isUnset(oldSelectedSize)) {
                                    vSize = oldSelectedSize;
                                    LOG.debug("Unknown video size from new state. Keep previous: {}", vSize);
                                }
                            }

                            // if there is a user setting to force an aspect ratio - apply it.
                            if (aspectRatio != 0
                                && !isExactlyMatch(aspectRatio, vSize.getAspectRatio())) {

                                // Forcing takes the square-pixel size's height and sets the width
                                // to that height times the ratio, truncated, so height 720 with
                                // ratio 4/3 gives 960x720. The check above skips this when the
                                // current ratio is already within 0.001.
                                VideoSize squareSize = vSize.withSquarePixels();
                                VideoSize forcedSize = new VideoSizeValue(1, (int) (squareSize.getHeight() * aspectRatio), squareSize.getHeight());
                                LOG.debug("Video size discard requested. Forcing video size to {} (from: {})",
                                    forcedSize, vSize);
                                vSize = forcedSize;
                            }

                            // Without pixel-aspect support the size is reshaped to square pixels,
                            // so width and height alone carry the picture shape.
                            boolean supportsPixelAspect = BuildFlags.SUPPORTS_PIXEL_ASPECT;
                            if (!supportsPixelAspect) {
                                vSize = vSize.withSquarePixels();
                            }

                            // For video tracks we have to ensure unique ids.
                            String id = trackId(TvTrackInfo.TYPE_VIDEO, i) +
                                String.format(Locale.US, "-%dx%d/%.2f", vSize.getWidth(), vSize.getHeight(), vSize.getPixelAspectRatio());
                            // The id carries the size and pixel aspect, for example
                            // 1-0-1280x720/1.00 for group 0, so a size change yields a new id;
                            // updateTracks then sees different lists and updateSelection sees a
                            // different selected id.
                            TvTrackInfo.Builder builder = new TvTrackInfo.Builder(TvTrackInfo.TYPE_VIDEO, id);
                            builder.setVideoWidth(vSize.getWidth())
                                .setVideoHeight(vSize.getHeight());
                            if (supportsPixelAspect) {
                                TvTrackInfoCompat.applyPixelAspectRatio(builder, vSize.getPixelAspectRatio());
                            }
                            if (format.frameRate != -1.0f) {
                                builder.setVideoFrameRate(format.frameRate);
                            }
                            TrackInfoUtils.applyTrackMetadata(builder, format);
                            tvTrackInfo = builder.build();
                            break;
                        }

                        case TvTrackInfo.TYPE_SUBTITLE: {
                            TvTrackInfo.Builder builder =
                                new TvTrackInfo.Builder(TvTrackInfo.TYPE_SUBTITLE, trackId(TvTrackInfo.TYPE_SUBTITLE, i));
                            TrackInfoUtils.applyTrackMetadata(builder, format);
                            tvTrackInfo = builder.build();
                            break;
                        }

                        default:
                            throw new IllegalArgumentException("Unknown tv track type: " + trackType);
                    }
                } else {
                    tvTrackInfo = null;
                }
                tvTrackBuilder.add(Optional.fromNullable(tvTrackInfo));
            }
            tvTrackLists[trackType] = tvTrackBuilder.build();
        }

        return tvTrackLists;
    }

    /**
     * Returns true only when the type's slot exists and holds at least one present entry, so it is
     * false before the first state and after a media change.
     */
    public boolean hasTracks(int trackType) {
        List<Optional<TvTrackInfo>> trackItems = trackLists[trackType];
        if (trackItems == null) {
            return false;
        }
        for (Optional<TvTrackInfo> trackItem : trackItems) {
            if (trackItem.isPresent()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact float comparison filters out repeats; with no state yet, the value is only stored and
     * takes effect when the next onTracksChanged builds tracks.
     */
    public void setAspectRatio(float aspectRatio) {
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;

            LOG.debug("Got a new discard video size: {}. {}",
                formatAspectRatio(aspectRatio),
                lastSelection == null ?
                    "No playback state received yet. Ignore" :
                    "Updating tracks and selections.");

            if (lastSelection != null) {
                updateTracks(lastSelection);
                updateSelection(lastSelection);
            }
        }
    }

    /**
     * Uses a tolerance of 0.001: 1.7778 matches 16/9 (a difference of about 0.00002), while 1.78
     * does not (about 0.0022).
     */
    private static boolean isExactlyMatch(float aspectRatio1, float aspectRatio2) {
        return Math.abs(aspectRatio1 - aspectRatio2) <= 0.001f;
    }

    @Override
    public void onPlayerCreated(SimpleExoPlayer player) {

    }

    @Override
    public void onPlayerReleasing(SimpleExoPlayer player) {

    }

    /**
     * Drops everything tied to the previous media without notifying the listener; the empty
     * trackGroups makes the next accepted state count as a first update again.
     */
    @Override
    public void onMediaInfoChanged(MediaSourceInfo mediaSourceInfo) {
        this.firstFrameRendered = false;
        this.lastSelection = null;
        //noinspection unchecked
        this.trackLists = new ImmutableList[Assertions.TRACK_TYPES.length];
        this.trackGroups = createTrackGroups(trackLists);
        Arrays.fill(this.selectedIds, null);
    }

    @Override
    public void onPlayingChanged(boolean playing) {

    }

    @Override
    public void onTracksChanged(PlaybackSelection2 selection) {
        if (selection.equals(lastSelection)) {
            LOG.warn("No changes in playback state. Ignore.");
            return;
        }

        // Measured before updating, so availability is reported only when the track list changes
        // from empty to non-empty.
        boolean isFirstUpdate = trackGroups.isEmpty();

        updateTracks(selection);
        updateSelection(selection);
        // Assigned after both steps so that the video-size fallback in createTrackLists still
        // reads the previous state.
        lastSelection = selection;

        if (isFirstUpdate && !trackGroups.isEmpty() && listener != null) {
            listener.reportMediaAvailability();
        }
    }

    @Override
    public void onFirstFrameRendered() {
        // Set before rebuilding so that updateSelection stops withholding a video track whose size
        // is still unknown.
        firstFrameRendered = true;
        if (lastSelection == null) {
            LOG.warn("Got first frame rendered before tracks information. Do not update tracks");
        } else {
            updateTracks(lastSelection);
            updateSelection(lastSelection);
        }
    }

    @Override
    public void onVideoSizeChanged() {

    }

    @Override
    public void onBufferingChanged(boolean buffering) {

    }

    @Override
    public void onCues(List formats) {

    }

    @Override
    public void onPlayerError(Throwable error, RecoverPlan plan) {

    }

    @Override
    public void onLoadStarted(LoadErrorHandlingPolicy.LoadErrorInfo dataSpec, long contentLength) {

    }

    /**
     * Replaces trackLists and trackGroups, and notifies, only when the rebuilt per-type lists
     * differ from the stored ones under Arrays.equals.
     */
    private void updateTracks(PlaybackSelection2 selection) {
        List<Optional<TvTrackInfo>>[] currentTracks;
        try {
            currentTracks = createTrackLists(selection);
        } catch (Exception e) {
            // Logs the state in both forms before rethrowing; since nothing has been assigned yet,
            // a failed build leaves the previous lists in place.
            LOG.error("Failed to build tracks from state:\n{}\n========\n{}\n", selection, selection.describe(), e);
            throw e;
        }
        if (Arrays.equals(currentTracks, trackLists)) {
            LOG.debug("No changes in TV tracks. Ignore.");
            return;
        }

        this.trackLists = currentTracks;
        this.trackGroups = createTrackGroups(currentTracks);
        if (listener != null) {
            listener.notifyTracksChanged(trackGroups);
        }
    }

    /**
     * Update both, notify(selection request) AND remember what was selected.
     * In other words select ALWAYS means really selected for a given type!
     */
    private void updateSelection(PlaybackSelection2 selection) {
        // Holds one id per track type, with null meaning no selection; a type left null here is
        // reported as deselected if it had an id before.
        @Nullable String[] newTrackIds = new String[Assertions.TRACK_TYPES.length];

        SelectedTracks currentSelection = selection.getSelections();
        for (int trackType : Assertions.TRACK_TYPES) {
            int renderer = Assertions.rendererIndex(trackType);

            SelectedTrack selectedTrack = currentSelection.getSelection(renderer);
            if (selectedTrack == null) {
                continue;
            }

            int selectedTrackIndex = selectedTrack.getGroupIndex();
            // The selection's group index points straight into the list, which holds one entry per
            // group; an absent entry or a null slot gives no id.
            TvTrackInfo selectedTvTrack = trackLists[trackType] != null ?
                trackLists[trackType].get(selectedTrackIndex).orNull() :
                null;
            newTrackIds[trackType] = selectedTvTrack != null ?
                selectedTvTrack.getId() :
                null;

            // While the first frame is pending and the state's selected video size is unknown, the
            // video id is cleared; onFirstFrameRendered later rebuilds and reports it.
            if (trackType == TvTrackInfo.TYPE_VIDEO && newTrackIds[trackType] != null && VideoSize.isUnset(selection.getSelectedVideoSize(true)) &&
                !firstFrameRendered) {
                LOG.debug("Unknown video size for: {}. Deselect it.", newTrackIds[trackType]);
                newTrackIds[trackType] = null;
            }
        }

        if (Arrays.equals(newTrackIds, selectedIds)) {
            LOG.debug("No changes in tv tracks selection. Ignore.");
            return;
        }

        // Flags each type whose id differs, so if only the video id changes, a single
        // notifyTrackSelected call is made, for video.
        boolean[] mergedChangingTracks = new boolean[Assertions.TRACK_TYPES.length];
        for (int trackType : Assertions.TRACK_TYPES) {
            if (!TextUtils.equals(newTrackIds[trackType], selectedIds[trackType])) {
                mergedChangingTracks[trackType] = true;
            }
        }

        this.selectedIds = newTrackIds;

        if (listener != null) {
            for (int trackType : Assertions.TRACK_TYPES) {
                if (mergedChangingTracks[trackType]) {
                    // The id may be null, which tells the listener that this type is now
                    // deselected.
                    listener.notifyTrackSelected(trackType, selectedIds[trackType]);
                }
            }
        }
    }

    /**
     * Uses the format type-group, so audio type 0 with group 2 gives 0-2.
     */
    private static String trackId(int trackType, int groupIndex) {
        return String.format(Locale.US, "%d-%d", trackType, groupIndex);
    }

    /**
     * Returns the selected track when one is given and supported, otherwise the first supported
     * track in the group, or null if there is none; the selected index is checked against the
     * group size before use.
     */
    private static TrackInfo findTrackInfo(TrackGroup trackGroup, @Nullable SelectedTrack selectedTrack) {
        if (selectedTrack != null) {
            int selectedTrackIndex = selectedTrack.getTrackIndex();
            ImmutableList<TrackInfo> tracks = trackGroup.getTracks();

            Assertions.checkArgument(selectedTrackIndex < tracks.size(), "Unexpected track index: %d. Tracks: %d", selectedTrackIndex, tracks.size());
            TrackInfo selectedTrackInfo = tracks.get(selectedTrackIndex);

            if (selectedTrackInfo.isSupported()) {
                return selectedTrackInfo;
            }
        }

        // Let's pick first supported from tracks of this group.
        for (TrackInfo trackInfo : Iterables.filter(trackGroup.getTracks(), TrackInfo::isSupported)) {
            return trackInfo;
        }

        return null;
    }

    /**
     * Callbacks through which this manager reports track lists, selections and media availability.
     */
    public interface TrackSelectionListener {
        void notifyTrackSelected(int type, String selectedTrackId);

        void notifyTracksChanged(List<TvTrackInfo> trackGroups);

        /**
         * Called when tracks first become non-empty after a reset or at start, which is once per
         * media.
         */
        void reportMediaAvailability();
    }
}
