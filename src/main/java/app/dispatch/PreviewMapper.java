package app.dispatch;

import app.tvcontent.ChannelPreviewsView;
import app.tvcontent.Preview;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.core.SingleTransformer;

/**
 * Kind picks the job.
 * <ul>
 * <li>0: a list mapping that puts the held preview in place of the stored preview with the same
 * id and keeps every other preview.</li>
 * <li>1: for a stored previews channel, keeps it when it matches the held wanted channel and
 * updates it otherwise (see {@link ChannelUpdater}); as a transformer it does this for the channel
 * a Single emits.</li>
 * </ul>
 */
public final class PreviewMapper implements com.google.common.base.Function,
        io.reactivex.rxjava3.functions.Function, SingleTransformer {

    public final Object target;
    public final int kind;

    public PreviewMapper(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public Object apply(Object input) {
        switch (kind) {
            case 0: {
                Preview updated = (Preview) target;
                Preview stored = (Preview) input;
                return stored.getId() == updated.getId() ? updated : stored;
            }
            default:
                return new ChannelUpdater((ChannelPreviewsView) target, 1).apply(input);
        }
    }

    @Override
    public SingleSource apply(Single upstream) {
        return upstream.flatMap(this);
    }
}
