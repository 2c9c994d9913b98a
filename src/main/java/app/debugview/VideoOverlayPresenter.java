/*
 * Tracks scale mode, source video size, surface size, overlay size and a first-frame flag,
 * mirroring each change into the attached VideoInfoPresenter and calling its update. Changes to
 * scale mode, video size or overlay size, and the first frame, call updateLayout. That computes a
 * surface Rect for the current scale mode and hands it to applyLayoutRect, which stores it as the
 * viewport, lays out the TV session surface when BuildFlags.ENABLED, and pushes it to the view.
 * calculateVideoSize derives the size shown after zoom cropping and feeds both layout and view
 * updates. stop detaches the view and disposes the event subscription.
 */
package app.debugview;

import android.graphics.Rect;
import android.os.Build;

import androidx.annotation.Nullable;

import checks.Assertions;
import app.compat.ApiCompat;
import app.dispatch.CallbackDispatcher;
import app.events.Events;
import app.overlay.OverlayHost;
import app.tvinput.BaseOverlayService;
import app.util.ArrayUtils;

import device.BuildFlags;

import org.slf4j.Logger;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.internal.functions.Functions;

import tuning.VideoSize;
import tuning.VideoSizeValue;

import java.util.Objects;

/**
 * Handles video layout estimation and notifies the attached view.
 */
public final class VideoOverlayPresenter implements VideoOverlay {

    public final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Declared as OverlayEvents but assigned from an OverlayHost; applyLayoutRect casts it back to
     * OverlayHost to reach the overlay service and its TV session.
     */
    public final VideoOverlay.OverlayEvents host;
    public final Logger logger;

    public @Nullable OverlayTarget view;

    public int scaleMode;
    /**
     * Starts true for any nonzero scale mode; setScaleMode only ever ORs into it, so once true it
     * stays true for this instance.
     */
    public boolean enabled;

    public @Nullable VideoSize videoSize;
    public boolean firstFrameReady;

    public int surfaceWidth;
    public int surfaceHeight;

    public int overlayWidth;
    public int overlayHeight;

    /**
     * The last Rect passed to applyLayoutRect, replayed into a newly attached view; it is null
     * until a layout has been applied.
     */
    public @Nullable Rect viewport;

    public VideoOverlayPresenter(
            OverlayHost host,
            int scaleMode,
            Logger logger
    ) {
        this.scaleMode = scaleMode;
        this.enabled = scaleMode != 0;
        this.host = host;
        this.logger = logger;

        // Subscribes a CallbackDispatcher with index 19 to the shared event stream, without
        // switching schedulers; the disposable is released by stop.
        disposables.add(Events.STREAM
                .subscribe(new CallbackDispatcher(this, 19), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION));
    }

    @Override
    public void setScaleMode(int newScaleMode) {
        // Re-selecting the current mode is logged and ignored, so neither a view update nor a
        // layout runs.
        if (scaleMode == newScaleMode) {
            logger.warn("Scale mode {} is selected already. Ignore.", ArrayUtils.SCALE_MODE_NAMES[newScaleMode]);
            return;
        }

        scaleMode = newScaleMode;

        // Switching to mode 0 leaves enabled as it was, so layout keeps running if an earlier mode
        // enabled it.
        enabled |= (scaleMode != 0);

        OverlayTarget target = view;
        if (target != null) {
            VideoInfoPresenter presenter = (VideoInfoPresenter) target;
            presenter.scaleMode = scaleMode;
            presenter.enabled = enabled;
            presenter.update();
        }

        // Runs after the view update, so the new mode's rect is computed and applied.
        updateLayout();
    }

    @Override
    public void setVideoSize(@Nullable VideoSize newVideoSize) {
        VideoSize was = videoSize;
        // Objects.equals also treats two nulls as equal, so repeated null sizes are ignored too.
        if (Objects.equals(was, newVideoSize)) {
            return;
        }

        logger.debug("Video size updated to {} (was: {})", newVideoSize, was);
        videoSize = newVideoSize;

        OverlayTarget target = view;
        if (target != null) {
            // Computed after videoSize is assigned, so in zoom mode the view receives the cropped
            // size for the new video; it is null while either overlay dimension is zero.
            VideoSize effectiveVideoSize = calculateVideoSize();
            VideoInfoPresenter presenter = (VideoInfoPresenter) target;
            presenter.videoSize = newVideoSize;
            presenter.effectiveVideoSize = effectiveVideoSize;
            presenter.update();
        }
        updateLayout();
    }

    @Override
    public void setSurfaceSize(int width, int height) {
        // Surface size is stored and pushed to the view but does not trigger updateLayout. It only
        // affects mode 0, which picks it up on the next layout started by another setter.
        if (surfaceWidth != width || surfaceHeight != height) {
            surfaceWidth = width;
            surfaceHeight = height;

            OverlayTarget target = view;
            if (target != null) {
                VideoInfoPresenter presenter = (VideoInfoPresenter) target;
                presenter.surfaceWidth = width;
                presenter.surfaceHeight = height;
                presenter.update();
            }
        }
    }

    @Override
    public void setOverlaySize(int width, int height) {
        if (overlayWidth != width || overlayHeight != height) {
            overlayWidth = width;
            overlayHeight = height;

            OverlayTarget target = view;
            if (target != null) {
                VideoInfoPresenter presenter = (VideoInfoPresenter) target;
                presenter.overlayWidth = width;
                presenter.overlayHeight = height;
                presenter.update();
                // must update video overlay because of aspect ratio changes
                presenter.videoSize = videoSize;
                presenter.effectiveVideoSize = calculateVideoSize();
                presenter.update();
            }

            // The overlay aspect ratio decides every mode's rect and the zoom crop, so layout is
            // recomputed on any dimension change.
            updateLayout();
        }
    }

    @Override
    public void attachView(@Nullable VideoInfoPresenter overlayTarget) {
        // Passing null just detaches the view, which stop relies on. The field is typed
        // OverlayTarget, and the other setters cast it back to VideoInfoPresenter.
        view = overlayTarget;

        if (overlayTarget != null) {
            // update overlay with current data
            overlayTarget.scaleMode = scaleMode;
            overlayTarget.enabled = enabled;
            overlayTarget.update();
            overlayTarget.videoSize = videoSize;
            overlayTarget.effectiveVideoSize = calculateVideoSize();
            overlayTarget.update();
            overlayTarget.overlayWidth = overlayWidth;
            overlayTarget.overlayHeight = overlayHeight;
            overlayTarget.update();
            overlayTarget.surfaceWidth = surfaceWidth;
            overlayTarget.surfaceHeight = surfaceHeight;
            overlayTarget.update();
            // Replays the last applied viewport, which is null if no layout has run yet.
            overlayTarget.layout = viewport;
            overlayTarget.update();
        }
    }

    @Override
    public void onFirstFrame() {
        firstFrameReady = true;

        updateLayout();
    }

    @Override
    public boolean shouldShow() {
        // True only while the video is ready but the overlay area is still unmeasured, one of the
        // states in which updateLayout postpones.
        return firstFrameReady && videoSize != null && (overlayWidth == 0 || overlayHeight == 0);
    }

    @Override
    public void clearVideo() {
        // The stored viewport and the view's layout are left as they were; updateLayout will wait
        // again until onFirstFrame sets this flag back.
        firstFrameReady = false;
        videoSize = null;

        OverlayTarget target = view;
        if (target != null) {
            VideoInfoPresenter presenter = (VideoInfoPresenter) target;
            presenter.videoSize = null;
            presenter.effectiveVideoSize = null;
            presenter.update();
        }
    }

    @Override
    public void stop() {
        // Detaching first means the view stops receiving pushes before the subscription is
        // disposed.
        attachView(null);
        disposables.dispose();
    }

    // ---------------------------------------------------------------------------------------------

    public void applyLayoutRect(Rect layout) {
        // Stored first so a later attachView can replay it.
        viewport = layout;

        Rect rect = layout;
        BaseOverlayService service = (BaseOverlayService) ((OverlayHost) host).target;
        if (BuildFlags.ENABLED) {
            // The rect's edges are passed as left, top, right, bottom. They may be negative or lie
            // past the overlay, as in modes 3, 4, 5 and 8.
            ApiCompat.layoutSurface(service.tvSession, rect.left, rect.top, rect.right, rect.bottom);
        }

        OverlayTarget target = view;
        if (target != null) {
            VideoInfoPresenter presenter = (VideoInfoPresenter) target;
            presenter.layout = viewport;
            presenter.update();
        }
    }

    public @Nullable VideoSize calculateVideoSize() {
        // Returns null while either overlay dimension or the video size is unknown; every mode
        // other than 3 returns the source size unchanged.
        int area = overlayWidth;
        if (area == 0) {
            return null;
        }

        int displayH = overlayHeight;
        if (displayH == 0) {
            return null;
        }

        VideoSize original = videoSize;
        if (original == null) {
            return null;
        }

        boolean isZoom = (scaleMode == 3);
        if (!isZoom) {
            return original;
        }

        double areaAspect = overlayWidth / (double) overlayHeight;

        // original aspect ratio
        double originalWidth = original.getWidth();
        double originalHeight = original.getHeight();
        double originalDisplayWidth = original.getPixelAspectRatio() * originalWidth;
        double originalAspectRatio = originalDisplayWidth / originalHeight;
        // Aspects within 0.0001 of each other count as equal, so ratios that differ only by
        // rounding give the source size back.
        if (Math.abs(originalAspectRatio - areaAspect) < 0.0001) {
            // same aspect ratio, same scale.
            // treat as NONE scaling
            return videoSize;
        }

        // A wider overlay keeps the width and crops the height: 1920x1080 at pixel aspect 1 into
        // 2000x1000 gives height 1920*1000/2000 = 960. The height uses the display width, which
        // includes the pixel aspect ratio.
        if (areaAspect > originalAspectRatio) {
            return new VideoSizeValue(
                    original.getPixelAspectRatio(),
                    original.getWidth(),
                    (int) (((double) originalDisplayWidth * overlayHeight / overlayWidth))
            );
        } else {
            // A narrower overlay keeps the height and crops the width: 1920x1080 into 1000x1000
            // gives 1080*1000/1000/1 = 1080, so 1080x1080. Dividing by the pixel aspect ratio
            // turns display width back into stored pixels.
            return new VideoSizeValue(
                    original.getPixelAspectRatio(),
                    (int) (((double) original.getHeight() * overlayWidth / overlayHeight / original.getPixelAspectRatio())),
                    original.getHeight()
            );
        }
    }

    public void updateLayout() {
        // Checked before anything else, so this guard applies even when the layout would be
        // postponed.
        Assertions.checkState(BuildFlags.ENABLED, "Unsupported API level: {}", Build.VERSION.SDK_INT);

        // The postpone checks run in order: disabled, no first frame, no video size, unmeasured
        // overlay. Each later setter that calls this retries.
        if (!enabled) {
            return;
        }

        if (!firstFrameReady) {
            logger.debug("Postpone overlay layout. Waiting for first frame.");
            return;
        }

        VideoSize localVideoSize = videoSize;
        if (localVideoSize == null) {
            logger.debug("Postpone overlay layout. No video size.");
            return;
        }

        if (overlayWidth == 0 || overlayHeight == 0) {
            logger.warn("Postpone overlay layout. Unknown overlay dimensions.");
            return;
        }

        Rect rect;

        switch (scaleMode) {
            case 0: {

                // Centers a surface-sized rect: overlay 1920x1080 with surface 1280x720 gives
                // (320, 180, 1600, 900).
                int left = (overlayWidth - surfaceWidth) / 2;
                int top = (overlayHeight - surfaceHeight) / 2;
                int right = (overlayWidth + surfaceWidth) / 2;
                int bottom = (overlayHeight + surfaceHeight) / 2;

                rect = new Rect(left, top, right, bottom);
                break;
            }

            case 1:
            case 3: {

                // video is centered inside display area.

                Assertions.checkState((overlayWidth > 0 && overlayHeight > 0),
                        "Incorrect overlay dimensions: %dx%d", overlayWidth, overlayHeight
                );

                Assertions.assertTrue("Unknown video size", videoSize != null);

                // scale everything to resolution aspect ratio
                int originalWidth = videoSize.getWidth();
                int originalHeight = videoSize.getHeight();

                double originalDisplayWidth = originalWidth * videoSize.getPixelAspectRatio();
                double originalAspectRatio = originalDisplayWidth / originalHeight;
                double areaAspect = overlayWidth / (double) overlayHeight;

                // Fits the source into the overlay, to the width when the video aspect is wider or
                // equal and to the height otherwise. 1920x1080 into 1000x1000 gives 1000/1920,
                // about 0.521.
                double videoScaleToOverlay = originalAspectRatio >= areaAspect
                        // scale to match video scaled to display area width
                        ? overlayWidth / originalDisplayWidth
                        // scale to match video scaled to display area height
                        : overlayHeight / (double) originalHeight;

                // Never null here, since the checks above guarantee both overlay dimensions and a
                // video size. In mode 1 it equals the source; in mode 3 it is the crop.
                VideoSize effectiveVideoSize = calculateVideoSize();
                double effectiveVideoWidth = effectiveVideoSize.getWidth() * effectiveVideoSize.getPixelAspectRatio() * videoScaleToOverlay;
                double effectiveVideoHeight = effectiveVideoSize.getHeight() * videoScaleToOverlay;

                // match surface size to effective overlay size
                double effectiveVideoAspectRatio = effectiveVideoWidth / effectiveVideoHeight;

                // Scales the possibly cropped area up until it fills the overlay. Continuing the
                // example in mode 3, the crop is 562.5 square, so the factor is 1000/562.5, about
                // 1.778. In mode 1 the effective size equals the fitted video and the factor is 1.
                double surfaceFromEffectiveVideoScale = effectiveVideoAspectRatio >= areaAspect
                        ? overlayWidth / effectiveVideoWidth
                        : overlayHeight / effectiveVideoHeight;

                double videoWidth = originalDisplayWidth * videoScaleToOverlay;
                double videoHeight = originalHeight * videoScaleToOverlay;

                double scaledSurfaceWidth = videoWidth * surfaceFromEffectiveVideoScale;
                double scaledSurfaceHeight = videoHeight * surfaceFromEffectiveVideoScale;

                // The full video is centered at that scale. Mode 3 above gives about 1778x1000
                // with left -388.9, so Rect(-388, 0, 1388, 1000) after truncation toward zero;
                // mode 1 gives the letterboxed Rect(0, 218, 1000, 781).
                double left = (overlayWidth - scaledSurfaceWidth) / 2d;
                double top = (overlayHeight - scaledSurfaceHeight) / 2d;
                double right = left + scaledSurfaceWidth;
                double bottom = top + scaledSurfaceHeight;

                rect = new Rect((int) left, (int) top, (int) right, (int) bottom);

                logger.debug("******* LAYOUT CALC:\n" +
                                "videoSize: {}\n" +
                                "overlay:   {}x{}\n" +
                                "surface:   {}x{} (not used)\n" +
                                "--\n" +
                                "scaleOrigVideoToOverlay:  {}\n" +
                                "effectiveVideoSize:       {}{}\n" +
                                "scaledEffectiveVideoSize: {}x{}\n" +
                                "scaleEffectiveToOverlay:  {}\n" +
                                "surface:                  {}x{} (expected)\n" +
                                "scaledSurface (target):   {}x{}\n" +
                                "layout:                   {}\n" +
                                "*******",
                        videoSize, overlayWidth, overlayHeight, surfaceWidth, surfaceHeight,
                        videoScaleToOverlay,
                        effectiveVideoSize, scaleMode == 3 ? " (zoomed)" : "",
                        effectiveVideoWidth, effectiveVideoHeight,
                        surfaceFromEffectiveVideoScale,
                        videoWidth, videoHeight,
                        scaledSurfaceWidth, scaledSurfaceHeight,
                        rect
                );
                break;
            }

            case 2: {
                // Stretches the surface over the whole overlay, whatever the video aspect.
                rect = new Rect(0, 0, overlayWidth, overlayHeight);
                break;
            }

            // Modes 4 to 8 use fixed offsets. Mode 4 shifts the full-size rect 200 left, 5 shifts
            // it 200 right and down, 6 is a centered 500-pixel square, 7 insets 300 on each side
            // and 8 extends 300 past each side.
            case 4: {
                rect = new Rect(-200, 0, overlayWidth - 200, overlayHeight);
                break;
            }

            case 5: {
                rect = new Rect(200, 200, overlayWidth + 200, overlayHeight + 200);
                break;
            }

            case 6: {
                int surfaceSize = 500;
                rect = new Rect(
                        (overlayWidth / 2) - surfaceSize / 2,
                        (overlayHeight / 2) - surfaceSize / 2,
                        (overlayWidth / 2) + surfaceSize / 2,
                        (overlayHeight / 2) + surfaceSize / 2
                );

                break;
            }

            case 7: {
                rect = new Rect(300, 300, overlayWidth - 300, overlayHeight - 300);
                break;
            }

            case 8: {
                rect = new Rect(-300, -300, overlayWidth + 300, overlayHeight + 300);
                break;
            }
            default:
                // Any other mode throws; the message looks the mode up in SCALE_MODE_NAMES.
                throw new IllegalStateException("Unknown scaling mode: " + ArrayUtils.SCALE_MODE_NAMES[scaleMode]);
        }

        // Reached only when a rect was built; every postponing return above skips it and leaves
        // the previous viewport in place.
        applyLayoutRect(rect);
    }
}
