/*
 * Value type for a memory-trim event: an int event type paired with a TrimLevel. Equality and
 * hashing are defined against any TvSessionMemoryTrimmer.Event, not just this class. The
 * constructor checks both fields, so accessors, equals and hashCode never see a zero type or a
 * null level.
 */
package by.rennelor.iptv4atv.tvinput.service;

import solver.SolverMath;

import app.memory.TrimLevel;

import strings.EnumStrings;

public final class EventImpl extends TvSessionMemoryTrimmer.Event {
    public final int eventType;
    public final TrimLevel trimLevel;

    public EventImpl(int eventType, TrimLevel trimLevel) {
        // A zero eventType counts as absent and is rejected with the same NullPointerException
        // style as a null level.
        if (eventType == 0) {
            throw new NullPointerException("Null eventType");
        }
        this.eventType = eventType;
        if (trimLevel == null) {
            throw new NullPointerException("Null trimLevel");
        }
        this.trimLevel = trimLevel;
    }

    @Override
    public int eventType() {
        return eventType;
    }

    @Override
    public TrimLevel trimLevel() {
        return trimLevel;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares through the accessors, so an event of another Event subclass with the same
        // values is equal to this one.
        if (o instanceof TvSessionMemoryTrimmer.Event) {
            TvSessionMemoryTrimmer.Event that = (TvSessionMemoryTrimmer.Event) o;
            // eventType goes through SolverMath both here and in hashCode; both must use the same
            // helper so that equal events hash equally.
            return SolverMath.isEqualTo(this.eventType, that.eventType())
                 && this.trimLevel.equals(that.trimLevel());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Multiply-then-xor mix with the prime 1000003, seeded at 1 and applied once per field in
        // declaration order; int overflow simply wraps.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= SolverMath.decrement(this.eventType);
        h$ *= 1000003;
        h$ ^= this.trimLevel.hashCode();
        return h$;
    }

    @Override
    public String toString() {
        return "Event{"
             + "eventType=" + EnumStrings.eventTypeName(eventType) + ", "
             + "trimLevel=" + trimLevel
             + "}";
    }
}
