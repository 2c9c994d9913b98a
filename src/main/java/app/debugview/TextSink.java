package app.debugview;

import support.functions.Action;
import support.subjects.ChannelSink;

/**
 * Forwards each value to the sink. Mode 0 casts it to String and every other mode to CharSequence,
 * so a value of the wrong type throws ClassCastException.
 */
public final class TextSink implements Action {

    public final int mode;
    public final ChannelSink consumer;

    public TextSink(ChannelSink consumer, int mode) {
        this.mode = mode;
        this.consumer = consumer;
    }
    
    @Override
    public final void accept(Object out) {
        int i = this.mode;
        ChannelSink sink = this.consumer;
        CharSequence text;
        switch (i) {
            default:
                text = (CharSequence) out;
                break;

            case 0: // '\0'
                text = (String) out;
                break;
        }
        sink.push(text);
        return;
    }
}
