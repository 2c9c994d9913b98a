/*
 * Keeps the owner's pendingLookups in step with a subscription: kind 0 pushes the range to the
 * front and any other kind removes it.
 */
package app.tvinput;

import io.reactivex.rxjava3.functions.Consumer;

public final class ListenerListConsumer implements Consumer {

    public final int kind;
    public final ProgramsTable owner;
    public final ProgramsTable.ProgramsRange listener;

    public ListenerListConsumer(ProgramsTable owner, TimedValue listener, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void accept(Object o) {
        switch (kind) {

            case 0:
                owner.pendingLookups.addFirst(listener);
                break;

            default:
                // Every kind other than 0 lands here, and neither branch reads the event value o.
                owner.pendingLookups.remove(listener);
                break;
        }
    }
}
