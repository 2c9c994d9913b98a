/*
 * Forwards each value into a BehaviorSubject, with the int kind choosing how. Kind 2 treats the
 * value as a Throwable and fails the subject. Every other kind casts the value and emits it with
 * onNext. A value of the wrong type for its kind makes accept throw ClassCastException.
 */
package billing;

import app.sharedconfig.SharedConfig2;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.util.List;

public final class BillingConsumer implements Consumer {
    public final int kind;
    public final BehaviorSubject subject;

    public BillingConsumer(BehaviorSubject subject, int kind) {
        this.kind = kind;
        this.subject = subject;
    }

    @Override
    public final void accept(Object v) {
        switch (this.kind) {
        case 0: 
        subject.onNext(((List) v));
        break;
        case 1: 
        subject.onNext(((SharedConfig2.State) v));
        break;
        case 2: 
        // Once onError runs, the subject is terminated and RxJava ignores any later onNext calls
        // on it.
        subject.onError(((Throwable) v));
        break;
        case 3: 
        subject.onNext(((CharSequence) v));
        break;
        case 4: 
        subject.onNext(((CharSequence) v));
        break;
        case 5: 
        subject.onNext(((String) v));
        break;
        case 6: 
        subject.onNext(((CharSequence) v));
        break;
        case 7: 
        subject.onNext(((CharSequence) v));
        break;
        case 8: 
        subject.onNext(((CharSequence) v));
        break;
        default: 
        subject.onNext(((CharSequence) v));
        }
    }
}
