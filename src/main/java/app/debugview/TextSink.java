/*
 * Forwards each consumed item to the given subject as text; mode 0 casts the item to String and
 * every other mode casts it to CharSequence, and after that the same onNext call runs.
 */
package app.debugview;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.subjects.Subject;

public final class TextSink implements Consumer {

    public final int mode;
    public final Subject consumer;

    public TextSink(Subject consumer, int mode) {
        this.mode = mode;
        this.consumer = consumer;
    }
    
    @Override
    public final void accept(Object out) {
        int i = this.mode;
        Subject sink = this.consumer;
        CharSequence text;
        switch (i) {
            default:
                text = (CharSequence) out;
                break;

            case 0: // '\0'
                // In mode 0 an item that is not a String fails here with ClassCastException, even
                // though it is then passed on as a CharSequence.
                text = (String) out;
                break;
        }
        sink.onNext(text);
        return;
    }
}
