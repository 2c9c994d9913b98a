package install;

import android.content.BroadcastReceiver;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.rxjava3.functions.Action;

/**
 * Kind 2: finishes the pending result of a broadcast that went async, once. A second run finds the
 * reference cleared and does nothing.
 */
public final class PendingResultFinisher implements Action {

    public final AtomicReference<BroadcastReceiver.PendingResult> pendingResult;
    public final int kind;

    public PendingResultFinisher(AtomicReference<BroadcastReceiver.PendingResult> pendingResult, int kind) {
        this.pendingResult = pendingResult;
        this.kind = kind;
    }

    @Override
    public void run() {
        BroadcastReceiver.PendingResult result = pendingResult.getAndSet(null);
        if (result != null) {
            result.finish();
        }
    }
}
