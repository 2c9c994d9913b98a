/*
 * Formats single player-status values for the debug overlay, choosing the format by mode. Mode 1
 * turns a player index into a "Player:" line, and mode 0 turns a volume fraction into a "Volume:"
 * line. Any other mode maps an optional error to an optional coloured description, which keeps "no
 * error" apart from a message.
 */
package app.debugview;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import app.format.ByteFormatter;
import app.playback2.PlayerStateListener;

import by.rennelor.soltedor.R;

import com.google.common.base.Optional;

import io.reactivex.rxjava3.functions.Function;

import checks.Assertions;
import app.util.StringUtils;

public final class StatusFormatter implements Function {
    
    public final int mode;
    public final DebugOverlayViewModel owner;

    public StatusFormatter(DebugOverlayViewModel vmodel, int mode) {
        this.mode = mode;
        this.owner = vmodel;
    }
    
    @Override
    public final Object apply(Object obj) {
        
        Object result;
        int i = this.mode;
        DebugOverlayViewModel vmodel = this.owner;
        switch (i) {
            case 1:
                Integer ticks = (Integer) obj;
                // The comparison with NO_INDEX uses equals, so a boxed value equal to it shows "-"
                // rather than a formatted number.
                String playerIndex = ticks.equals(PlayerStateListener.NO_INDEX) ? "-" : ByteFormatter.format(ticks.intValue());
                result = new SpannableStringBuilder().append("Player: ").append(Assertions.toSpannable(playerIndex));
                break;

            case 0: // '\0'
                Float volumePercent = (Float) obj;
                // The fraction is scaled to a percentage and truncated by the cast, so 0.755
                // becomes 75, not 76.
                int volume = (int)(volumePercent.floatValue() * 100f);
                result = new SpannableStringBuilder().append("Volume: ").append(Assertions.toSpannable(String.valueOf(volume)));
                break;

            default:
                Optional optional = (Optional) obj;
                // An absent input stays absent, which lets the caller tell that no error is
                // present.
                if (optional.isPresent()) {
                    // Falls back to the exception's class name when it carries no message
                    String errorDescription = ((Throwable) optional.get()).getMessage();
                    if (StringUtils.isEmpty(errorDescription))
                        errorDescription = ((Throwable) optional.get()).getClass().getSimpleName();
                    SpannableString coloredDescription = Assertions.toSpannable(errorDescription);
                    // The owner's context is passed along so that the problem colour resource can
                    // be resolved.
                    Assertions.applyColor(coloredDescription, vmodel.context, R.color.problem);
                    result = Optional.of(coloredDescription);
                } else {
                    result = Optional.absent();
                }
                break;
        }

        return result;
    }
}
