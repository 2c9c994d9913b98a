/*
 * Declares an early-finish callback, plus two empty nested marker interfaces.
 */
package app.catchup;

public interface CatchupListener {
    void finishEarly();

    interface Callback {
    }

    interface Marker {
    }
}
