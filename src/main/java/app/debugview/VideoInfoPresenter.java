/*
 * Turns the stored video geometry into overlay text and pushes it into an ObservableEmitter.
 * Setting fields emits nothing by itself, so callers set the values and then call update() to send
 * a fresh five-line summary.
 */
package app.debugview;

import android.graphics.Rect;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Emitter;

import tuning.VideoSize;

import checks.Assertions;
import support.util.ArrayUtils;

/**
 * Stores the latest scale, video, overlay, surface and layout values in mutable fields. Each
 * update() call emits a multi-line summary of them.
 */
public final class VideoInfoPresenter implements VideoOverlay.OverlayTarget {
    
    /**
     * Declared as Emitter but cast back to ObservableEmitter in update(); the constructor's
     * parameter type guarantees that the cast holds.
     */
    public final Emitter<CharSequence> output;
    /**
     * Passed to scaleModeName only while enabled is true; otherwise the line reads "disabled".
     */
    public int scaleMode = 0;
    public boolean enabled;
    public Rect layout = null;
    /**
     * A null value shows as "-".
     */
    public VideoSize videoSize;
    /**
     * Appended after " eff.:" only when it is non-null.
     */
    public VideoSize effectiveVideoSize;
    /**
     * These dimensions default to 0, so they read "0x0" until they are set.
     */
    public int overlayWidth;
    public int overlayHeight;
    public int surfaceWidth;
    public int surfaceHeight;

    public VideoInfoPresenter(ObservableEmitter emitter) {
        output = emitter;
    }

    public final void update() {
        
        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append("Scale mode: ");
        text.append(Assertions.toSpannable(enabled ? ArrayUtils.scaleModeName(scaleMode) : "disabled"));
        text.append("\n");
        text.append("Video: ");
        SpannableString readableVideoSize = Assertions.toSpannable(videoSize == null ? "-" : videoSize.toString());
        // append returns the same builder, so videoTextBuilder and text refer to one object.
        SpannableStringBuilder videoTextBuilder = text.append(readableVideoSize);
        if (effectiveVideoSize != null) {
            videoTextBuilder.append(" eff.: ").append(Assertions.toSpannable(effectiveVideoSize.toString()));
        }
        videoTextBuilder.append("\n");
        videoTextBuilder.append("Overlay: ").append(Assertions.toSpannable(overlayWidth + "x" + overlayHeight));
        videoTextBuilder.append("\n");
        videoTextBuilder.append("Surface: ").append(Assertions.toSpannable(surfaceWidth + "x" + surfaceHeight));
        videoTextBuilder.append("\n");
        String layoutText = "-";
        // For example, a Rect of (0, 0, 1920, 1080) shows as "(0,0 - 1920,1080)", and a null
        // layout shows "-".
        if (layout != null) {
            int layoutLeft = layout.left;
            int layoutTop = layout.top;
            int layoutRight = layout.right;
            int layoutBottom = layout.bottom;
            StringBuilder builder = new StringBuilder();
            builder.append("(");
            builder.append(layoutLeft);
            builder.append(",");
            builder.append(layoutTop);
            builder.append(" - ");
            builder.append(layoutRight);
            builder.append(",");
            builder.append(layoutBottom);
            builder.append(")");
            layoutText = builder.toString();
        }
        videoTextBuilder.append("Layout: ").append(Assertions.toSpannable(layoutText));
        ((ObservableEmitter) output).onNext(videoTextBuilder);
    }
}
