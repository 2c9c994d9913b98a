package billing;

import app.sharedconfig.SharedConfig2;

import java.util.List;

/**
 * Pushes each value into the subject. The kind fixed at construction selects the cast applied
 * first.
 */
public final class BillingConsumer implements qh.g_2 {
    public final int kind;
    public final ni.a_2 subject;

    public BillingConsumer(ni.a_2 subject, int kind) {
        this.kind = kind;
        this.subject = subject;
    }

    @Override
    public final void accept(Object v) {
        switch (this.kind) {
        case 0: 
        subject.c(((List) v));
        break;
        case 1: 
        subject.c(((SharedConfig2.State) v));
        break;
        // Kind 2 forwards the value as an error, which terminates the subject.
        case 2: 
        subject.onError(((Throwable) v));
        break;
        case 3: 
        subject.c(((CharSequence) v));
        break;
        case 4: 
        subject.c(((CharSequence) v));
        break;
        case 5: 
        subject.c(((String) v));
        break;
        case 6: 
        subject.c(((CharSequence) v));
        break;
        case 7: 
        subject.c(((CharSequence) v));
        break;
        case 8: 
        subject.c(((CharSequence) v));
        break;
        default: 
        subject.c(((CharSequence) v));
        }
    }
}
