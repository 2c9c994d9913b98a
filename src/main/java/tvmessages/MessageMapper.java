package tvmessages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import by.rennelor.iptv4atv.tvinput.service.messages.Messages;

import fileaccess.ContentResolverUtils;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;

/**
 * Kind 0 sends the request broadcast of Messages.newResponder for the receiver given to apply, and
 * kind 1 retries a content uri conversion after the storage permission request, whose result is
 * given to apply.
 */
public final class MessageMapper implements Function {

    public final int kind;
    public final Context context;
    /**
     * Kind 0: the request action without its ".request" suffix. Kind 1: the content uri.
     */
    public final Object value;
    /**
     * Kind 1: the failure of the first conversion. Kind 0 takes null.
     */
    public final Exception error;

    public MessageMapper(Context context, Object value, Exception error, int kind) {
        this.kind = kind;
        this.context = context;
        this.value = value;
        this.error = error;
    }

    @Override
    public Object apply(Object obj) throws Exception {
        switch (kind) {
            case 0: {
                // The responder answers inside sendBroadcastSync, so the receiver has the answer
                // when it returns. No answer gives NoResponseException; an answer without extras
                // completes empty.
                Messages.ResponseReceiver receiver = (Messages.ResponseReceiver) obj;
                String action = (String) value;
                Intent request = new Intent(action + ".request");
                Messages.logger.debug("Sending request: {}", request);
                LocalBroadcastManager.getInstance(context).sendBroadcastSync(request);
                if (!receiver.received) {
                    return Maybe.error(new Messages.NoResponseException(action));
                }
                return receiver.extras != null ? Maybe.just(receiver.extras) : Maybe.empty();
            }
            default: {
                // Without the permission the first failure stands.
                Boolean granted = (Boolean) obj;
                if (!granted) {
                    return Single.error(error);
                }
                return Single.just(ContentResolverUtils.convertContentUri(context, (Uri) value));
            }
        }
    }
}
