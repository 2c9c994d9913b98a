/*
 * Serves two unrelated roles chosen by constructor, reusing the same four fields. With a logger
 * and a session it wraps an overlay host, logging size changes and view creation at trace level
 * before forwarding them. With no arguments it is a ring buffer of items with parallel timestamps.
 */
package app.tvplayer;

import android.view.View;

import checks.Assertions;

import java.util.Arrays;

import org.slf4j.Logger;

import app.tvinput.BaseTvSession;

public final class TimestampedQueue implements OverlayViewHost {

    // Wrapped overlay host, or the timestamps of the queue.
    public Object values;
    // Logger, or the queued items.
    public Object items;

    // Queue head and size, or the last overlay width and height.
    public int head;
    public int count;

    public TimestampedQueue(Logger logger, BaseTvSession player) {
        // -1 marks that no overlay size has been seen yet, so the first resize logs as initial.
        this.head = -1;
        this.count = -1;

        this.items = logger;
        this.values = player;
    }

    public TimestampedQueue() {
        this.values = new long[10];
        this.items = new Object[10];
    }

    @Override
    public void setOverlaySize(int width, int height) {
        Logger logger = (Logger) items;
        if (head == -1) {
            logger.trace("onOverlayViewSizeChanged: {}x{} (initial)", width, height);
        } else {
            logger.trace("onOverlayViewSizeChanged: {}x{} (from: {}x{})",
                         width, height,
                         head, count);
        }
        ((OverlayViewHost) values).setOverlaySize(width, height);
        // Stored after forwarding so the next call can log the previous size.
        this.head = width;
        this.count = height;
    }

    @Override
    public View createOverlayView() {
        ((Logger) items).trace("onCreateOverlayView");
        return ((OverlayViewHost) values).createOverlayView();
    }

    public synchronized void clear() {
        head = count = 0;
        // Only items are nulled; old timestamps stay in values.
        Arrays.fill((Object[]) items, null);
    }

    public void grow() {
        long[] values = (long[]) this.values;
        Object[] items = (Object[]) this.items;

        final int capacity = values.length;
        // Grows only when full, doubling capacity.
        if (count < capacity) {
            return;
        }
        final int extraCapacity = capacity;

        long[] newValues = new long[capacity + extraCapacity];
        Object[] newItems = new Object[capacity + extraCapacity];

        // Copy from head to end of values/items into front of new arrays
        System.arraycopy(values, head, newValues, 0, capacity - head);
        System.arraycopy(items, head, newItems, 0, capacity - head);
        // With capacity 10 and head 4, slots 4 to 9 move to 0 to 5 and slots 0 to 3 move to 6 to
        // 9, so the oldest item lands at index 0.
        if (head > 0) {
            // Copy remaining entries before head
            System.arraycopy(values, 0, newValues, capacity - head, head);
            System.arraycopy(items, 0, newItems, capacity - head, head);
        }
        this.values = newValues;
        this.items = newItems;
        head = 0;
    }

    public synchronized Object poll() {
        return count == 0 ? null : removeFirst();
    }

    public Object removeFirst() {
        Assertions.checkState(count > 0);
        final Object result = ((Object[]) items)[head];
        ((Object[]) items)[head] = null;
        // Wraps to 0 past the last slot, keeping head inside the current array.
        head = (head + 1) % ((Object[]) items).length;
        count--;
        return result;
    }
}
