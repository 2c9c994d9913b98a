package app.tvinput;

import functions.ValueConsumer;

public final class ErrorForwardConsumer implements ValueConsumer {

    public final int kind;
    public final TimeShiftSession owner;

    public ErrorForwardConsumer(TimeShiftSession owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void accept(Object o) {
        // Every kind forwards o, which must be a Throwable, to the time-shift error handler.
        switch (kind) {

            default:
                TimeShiftSession.handleError(owner, (Throwable) o);
                break;
        }
    }
}
