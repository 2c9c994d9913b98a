/*
 * Sets each consumed item as the text of one TextView; mode 7 requires a String and every other
 * mode accepts any CharSequence, and both end in the same setText call.
 */
package app.debugview;

import android.widget.TextView;

import io.reactivex.rxjava3.functions.Consumer;

public final class TextViewBinder implements Consumer {
    
    public final int mode;
    public final TextView view;

    public TextViewBinder(TextView textView, int mode) {
        this.mode = mode;
        this.view = textView;
    }
    
    @Override
    public final void accept(Object string) {
        int i = this.mode;
        TextView thisView = this.view;
        CharSequence charSeq;
        switch (i) {
            default:
                charSeq = (CharSequence) string;
                break;

            case 7: // '\007'
                // In mode 7 an item that is not a String fails here with ClassCastException, where
                // other modes would accept it.
                charSeq = (String) string;
                break;
        }
        thisView.setText(charSeq);
        return;
    }
}
