/*
 * Forwards each error an Rx stream reports to TimeShiftSession.handleError for the owning session;
 * every kind value takes the same branch.
 */
package app.tvinput;

import io.reactivex.rxjava3.functions.Consumer;

public final class ErrorForwardConsumer implements Consumer {

    public final int kind;
    public final TimeShiftSession owner;

    public ErrorForwardConsumer(TimeShiftSession owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void accept(Object o) {
        switch (kind) {

            default:
                TimeShiftSession.handleError(owner, (Throwable) o);
                break;
        }
    }
}
