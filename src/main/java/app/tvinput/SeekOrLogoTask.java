/*
 * Runs one of two deferred actions, and payload and position mean different things for each kind.
 * For a seek, a biased negative position is first turned back into a wall-clock time from the
 * current time-shift program's start, then the controller is sent there or to the live edge. For
 * the logo, position is the channel id used to build the channel logo URI, and the launcher icon
 * is written there as a PNG.
 */
package app.tvinput;

import app.events.TimeShiftSeekTo;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.tv.TvContract;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.ContextCompat;

import by.rennelor.iptv.catchup.SrcEvaluateException;
import by.rennelor.iptv4atv.tvinput.service.exceptions.RecordingExpiredException;
import by.rennelor.soltedor.R;

import io.reactivex.rxjava3.functions.Action;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

import logos.ChannelLogoUtils;
import app.tvcontent.RecordingBase;
import app.tvcontent.ProgramDetailsValue;

import org.slf4j.Logger;

import app.playback.TimeFormat;
import timeshift.TimeShiftController;
import tuning.TuningInfo;
import checks.Assertions;

// kind 0: time-shift seek of a session, otherwise: store the launcher icon as a channel logo
public final class SeekOrLogoTask implements Action {

  public final int kind;
  public final Object payload;
  public final long position;

  public SeekOrLogoTask(Object payload, long position, int i) {
    this.kind = i;
    this.payload = payload;
    this.position = position;
  }

  @Override
  public final void run() throws SrcEvaluateException, RecordingExpiredException {
    switch (kind) {
      case 0: {
        final TimeShiftSession session = (TimeShiftSession) payload;
        final Logger logger = session.logger;
        final long initialPos = position;
        final long origPosMs;
        // A negative position is not a wall-clock time. It is treated as an offset from
        // the recording start, biased by Long.MIN_VALUE.
        if (initialPos < 0) {
          RecordingBase recording = null;
          TuningInfo tuning = session.tuner.getCurrentChannel();
          if (tuning != null) {
            recording = tuning.getTimeShiftProgram();
          }
          if (recording != null) {
            // Removing the bias: Long.MIN_VALUE + 60000 gives 60000, so a recording starting at
            // 1000000 yields a seek to 1060000.
            long relativeInitialPos = initialPos - Long.MIN_VALUE;
            long recoveredPosMs = ((ProgramDetailsValue) recording).startTime + relativeInitialPos;
            logger.warn(
                "Recovering time-shift seek from {} to {} (rel: {})", initialPos, recoveredPosMs,
                TimeFormat.formatSeconds(relativeInitialPos, false)
            );
            origPosMs = recoveredPosMs;
          } else {
            // With no time-shift program, the negative value passes through unchanged.
            origPosMs = initialPos;
          }
        } else {
          origPosMs = initialPos;
        }
        if (origPosMs != initialPos) {
          logger.warn("Time-shift seek pos recovered to: {}", TimeFormat.formatTimestamp(origPosMs));
        }
        TimeShiftController timeShiftController = session.timeShiftController;
        if (timeShiftController != null) {
          String id = timeShiftController.getTypeName();
          TimeShiftSeekTo seekEvent = new TimeShiftSeekTo(id);
          // The seek event is dispatched before the seek itself runs.
          timeShiftController.statusNotifier.dispatch(seekEvent);
          boolean toLiveEdge = false;
          // The live edge is chosen when the target lies within threeSecondsMs of now, before or
          // after.
          if (Math.abs(System.currentTimeMillis() - origPosMs) <= TimeShiftController.threeSecondsMs) {
            toLiveEdge = true;
          }
          if (toLiveEdge) {
            TimeShiftController.LOG.debug("Will seek to live edge.");
          }
          // pausePos becomes the target only when the seek result and the current pausePos both
          // differ from -9223372036854775807L; on the live-edge path it is still set to the
          // requested target, not to the live position.
          if ((toLiveEdge ? timeShiftController.seekToCurrent() : timeShiftController.seekTo(origPosMs))
              != -9223372036854775807L
              && timeShiftController.pausePos != -9223372036854775807L) {
            timeShiftController.pausePos = origPosMs;
          }
        }
        return;
      }
      default: {
        final Context context = (Context) payload;
        final Logger logger = ChannelLogoUtils.LOG;
        final Drawable drawable = ContextCompat.getDrawable(context, R.mipmap.ic_launcher);
        Objects.requireNonNull(drawable);
        final Bitmap bitmap;
        // A BitmapDrawable's own bitmap is reused; any other drawable is drawn onto a new
        // ARGB_8888 bitmap at its intrinsic size, and a drawable with no intrinsic size (-1) makes
        // createBitmap throw IllegalArgumentException.
        if (drawable instanceof BitmapDrawable) {
          bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
          Assertions.assertWorkerThread();
          bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
              Bitmap.Config.ARGB_8888);
          Canvas canvas = new Canvas(bitmap);
          drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
          drawable.draw(canvas);
        }
        final Uri uri = TvContract.buildChannelLogoUri(position);
        boolean stored = false;
        // try-with-resources closes the stream even when writing fails; an SQLiteException or
        // IOException is only logged and leaves stored false.
        try (OutputStream stream = context.getContentResolver().openOutputStream(uri)) {
          // PNG is lossless, so the quality of 100 has no effect.
          stored = bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
          stream.flush();
        } catch (SQLiteException | IOException e) {
          Log.i("ChannelLogoUtils", "Failed to store the logo to the system content provider.\n", e);
        }
        // Both a false compress result and a caught exception end here, so the Action fails with
        // IllegalStateException.
        if (!stored) {
          logger.warn("Failed to store channel preview logo for {}", position);
          throw new IllegalStateException("Failed to store logo for previews channel");
        }
        return;
      }
    }
  }
}
