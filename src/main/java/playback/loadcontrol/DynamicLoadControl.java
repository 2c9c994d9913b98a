package playback.loadcontrol;

import java.util.ArrayDeque;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DefaultAllocator;

public final class DynamicLoadControl extends LoadControlDelegate {

    public static final Logger logger = LoggerFactory.getLogger("LoadControlDynamic");
    /**
     * Static and shared by every instance; the constructor's default control is added first.
     */
    public static final ArrayDeque<BufferedLoadControl> instances = new ArrayDeque<>(4);

    /**
     * The same deque as {@link #instances}, under the name the player's load controller uses.
     */
    public static final ArrayDeque<BufferedLoadControl> LOAD_CONTROLS = instances;

    public DynamicLoadControl(BufferedLoadControl defaultLoadControl) {
        super(defaultLoadControl);
        instances.add(defaultLoadControl);
    }

    public static void removeLatest() {
        synchronized (instances) {
            // At least one entry always stays; with one or none, only a warning is logged.
            if (instances.size() <= 1) {
                logger.warn("There is only default load control. Cannot pop it out. Ignore.");
            } else {
                instances.removeLast();
            }
        }
    }

    /**
     * Same as {@link #removeLatest()}.
     */
    public static void releaseLast() {
        removeLatest();
    }

    public void addLoadControl(BufferedLoadControl alternative) {
        synchronized (instances) {
            instances.add(alternative);
            delegate = alternative;
            // -1 means no byte target; otherwise the target is passed to the alternative's
            // allocator when it is a DefaultAllocator.
            if (alternative.targetBufferBytes != -1) {
                Allocator allocator = alternative.getAllocator();
                if (allocator instanceof DefaultAllocator) {
                    ((DefaultAllocator) allocator).setTargetBufferSize(alternative.targetBufferBytes);
                }
            }
        }
    }
}
