package mapping;

import app.util.Base64Hasher;

import by.rennelor.fcm.FcmManager;
import by.rennelor.fcm.HashedTokenValue;

import io.reactivex.rxjava3.functions.Function;

/**
 * Mapping functions picked by kind. Kind 23 pairs an iid/token with the hash of both, the value
 * the stored token hash is compared with.
 */
public final class StreamFunctions implements Function {

    public final int kind;

    public StreamFunctions(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object value) {
        switch (kind) {
            case 23: {
                FcmManager.IidAndToken iidAndToken = (FcmManager.IidAndToken) value;
                return new HashedTokenValue(iidAndToken,
                        Base64Hasher.hashToBase64(iidAndToken.iid() + ":" + iidAndToken.token()));
            }
            default:
                throw new IllegalStateException("Unknown kind: " + kind);
        }
    }
}
