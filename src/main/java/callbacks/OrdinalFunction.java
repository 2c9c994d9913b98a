package callbacks;

import com.google.common.base.Optional;
import com.trello.rxlifecycle4.android.ActivityEvent;

import by.rennelor.iptv4atv.ui.setup.ParcelableSetupAvailability;
import by.rennelor.iptv4atv.ui.setup.SetupActivity;
import by.rennelor.iptv4atv.ui.setup.configs.SetupConfig;

import java.util.concurrent.TimeoutException;

import io.reactivex.rxjava3.functions.BiFunction;
import io.reactivex.rxjava3.functions.Predicate;

/**
 * The setup screens' small filters and combiners, picked by kind:
 * <ul>
 * <li>8: error filter of the remote config fetch; a timeout completes the fetch, other errors pass
 * on.</li>
 * <li>9: combines the config fetch with the Android TV check; the check's answer is kept.</li>
 * <li>10: combines "not initialized yet" with the setup config into a SetupAvailability.</li>
 * <li>11: keeps config values that are present.</li>
 * <li>25: keeps the activity's resume events.</li>
 * </ul>
 */
public final class OrdinalFunction implements Predicate, BiFunction {

    public final int kind;

    public OrdinalFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(Object value) {
        switch (kind) {
            case 8: {
                boolean timeout = value instanceof TimeoutException;
                if (timeout) {
                    SetupActivity.LOG.warn("Remote config fetch timed out. Go on with the current config.");
                }
                return timeout;
            }
            case 11:
                return ((Optional) value).isPresent();
            case 25:
                return value == ActivityEvent.RESUME;
            default:
                throw new IllegalStateException("Not a filter kind: " + kind);
        }
    }

    @Override
    public Object apply(Object first, Object second) {
        switch (kind) {
            case 9:
                return (Boolean) second;
            case 10:
                return new ParcelableSetupAvailability((Boolean) first, (SetupConfig) second);
            default:
                throw new IllegalStateException("Not a combiner kind: " + kind);
        }
    }
}
