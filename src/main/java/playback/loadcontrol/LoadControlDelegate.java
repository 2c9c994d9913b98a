package playback.loadcontrol;

import b8.j_2;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Queue;
import java.util.Set;

import oa.g_2;

import qi.q_2;

import app.dispatch3.f0_2;
import app.dispatch3.s_2;

import y9.o;

/**
 * One delegate field serves a role chosen by the constructor. Each method casts it to that role,
 * so calling a method from another mode throws ClassCastException.
 */
public abstract class LoadControlDelegate implements s_2 {

    /**
     * Mode 2 gives a pool of 20 for obtain/recycle. Mode 3 leaves delegate null. Mode 4 gives an
     * identity set for setTracked. Any other mode gives q_2(512) for nextKey.
     */
    public LoadControlDelegate(int mode) {
        if (mode != 2) {
            if (mode != 3) {
                if (mode != 4) {
                    delegate = new q_2(512);
                    return;
                }
                delegate = Collections.newSetFromMap(new IdentityHashMap<>());
                return;
            }
            return;
        }
        // Reading the field makes sure j_2 is initialized before the pool is used.
        char[] chars = j_2.a_5;
        delegate = new ArrayDeque<>(20);
    }

    /**
     * Wrapping mode: the load-control methods below forward to this object.
     */
    public LoadControlDelegate(s_2 defaultLoadControl) {
        delegate = defaultLoadControl;
    }

    /*
      Delegator.
     */

    public Object delegate;

    @Override
    public final boolean a() {
        return ((s_2) delegate).a();
    }

    @Override
    public final void b(f0_2[] rendererCapabilities, o trackSelections, g_2 trackGroups) {
        ((s_2) delegate).b(rendererCapabilities, trackSelections, trackGroups);
    }

    @Override
    public final long c() {
        return ((s_2) delegate).c();
    }

    @Override
    public final void d() {
        ((s_2) delegate).d();
    }

    @Override
    public final boolean e(long bufferedDurationUs, float playbackSpeed, boolean rebuffering) {
        return ((s_2) delegate).e(bufferedDurationUs, playbackSpeed, rebuffering);
    }

    @Override
    public final void f() {
        ((s_2) delegate).f();
    }

    @Override
    public final boolean g(long playbackPositionUs, long bufferedDurationUs, float playbackSpeed) {
        return ((s_2) delegate).g(playbackPositionUs, bufferedDurationUs, playbackSpeed);
    }

    @Override
    public final qa.b_2 h() {
        return ((s_2) delegate).h();
    }

    @Override
    public final void i() {
        ((s_2) delegate).i();
    }

    // Builds a key from scope and name plus the number of times that name was seen before.
    public final int nextKey(String scope, String name) {
        // A zero hash has its own slot at index e, flagged by d, because 0 marks an empty slot in
        // the keys array.
        int hashCode = name.hashCode();
        q_2 counts = (q_2) this.delegate;
        int count;
        int slot;
        if (hashCode == 0) {
            if (counts.d) {
                int zeroSlot = counts.e;
                int[] values = counts.b;
                count = values[zeroSlot];
                values[zeroSlot] = count + 1;
                // Names with equal hashCode share one counter. For example, scope hash 1, name
                // hash 2, count 0 gives ((1+31)*31+2)*31 = 30814. Overflow wraps silently.
                return ((scope.hashCode() + 31) * 31 + hashCode) * 31 + count;
            }
            slot = counts.e;
            counts.d = true;
        } else {
            int[] keys = counts.a;
            // Linear probing: the start slot is the mixed hash masked by c, and probing wraps
            // around the table.
            slot = bh.s_2.n0(hashCode) & counts.c;
            int current = keys[slot];
            probe: {
                if (current != 0) {
                    if (current == hashCode) {
                        int[] values = counts.b;
                        count = values[slot];
                        values[slot] = count + 1;
                        return ((scope.hashCode() + 31) * 31 + hashCode) * 31 + count;
                    }
                    int next;
                    do {
                        slot = slot + 1 & counts.c;
                        next = keys[slot];
                        if (next == 0) {
                            break probe;
                        }
                    } while (next != hashCode);
                    int[] values = counts.b;
                    count = values[slot];
                    values[slot] = count + 1;
                    return ((scope.hashCode() + 31) * 31 + hashCode) * 31 + count;
                }
            }
        }
        // A new name stores 1, so this call returns count 0 and the next returns 1.
        counts.a[slot] = hashCode;
        counts.b[slot] = 1;
        int size = counts.p;
        int newSize = counts.p = size + 1;
        // Grows through D once the size before this insert reaches n.
        if (size >= counts.n) {
            counts.D(bh.s_2.k(newSize + 1, counts.q));
        }
        count = 0;
        return ((scope.hashCode() + 31) * 31 + hashCode) * 31 + count;
    }

    public final j7.j_2 obtain() {
        // poll returns null when empty, and create() then builds a fresh item.
        j7.j_2 item = (j7.j_2) ((Queue) delegate).poll();
        return item == null ? create() : item;
    }

    public final void recycle(j7.j_2 item) {
        // The pool holds at most 20 items; extra recycled items are dropped.
        if (((Queue) delegate).size() < 20) {
            ((Queue) delegate).offer(item);
        }
    }

    public final void setTracked(boolean track, Object item) {
        // Size is read before the change. onFirstTracked fires only on 0 to 1, and onLastUntracked
        // only when a remove empties a one-item set. Items are matched by identity, not equals.
        int size = ((Set) delegate).size();
        if (track) {
            ((Set) delegate).add(item);
            if (size == 0) {
                onFirstTracked();
            }
        } else if (((Set) delegate).remove(item) && size == 1) {
            onLastUntracked();
        }
    }

    // Provided by subclasses that use the pooling mode.
    public j7.j_2 create() {
        // Fails for subclasses that did not override this.
        throw new AbstractMethodError();
    }

    // Provided by subclasses that use the tracking mode.
    public void onFirstTracked() {
        throw new AbstractMethodError();
    }

    // Provided by subclasses that use the tracking mode.
    public void onLastUntracked() {
        throw new AbstractMethodError();
    }
}
