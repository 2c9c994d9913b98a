/*
 * Relays each value it is handed into the subject, with kind choosing whether it arrives as a
 * value or as the error.
 */
package app.relay;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.subjects.Subject;

/**
 * Forwards into a subject: kind 1 the values (onNext), kind 2 the error (onError).
 */
public final class SubjectRelay implements Consumer {

    public final Subject subject;
    public final int kind;

    public SubjectRelay(Subject subject, int kind) {
        this.subject = subject;
        this.kind = kind;
    }

    @Override
    public final void accept(Object obj) {
        switch (kind) {
            case 1:
                subject.onNext(obj);
                return;
            // Every kind other than 1 takes this path, not only kind 2.
            default:
                subject.onError((Throwable) obj);
        }
    }
}
