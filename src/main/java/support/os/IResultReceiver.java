/*
 * Binder interface that delivers a result code and an optional Bundle across processes. Stub is
 * the receiving side: it registers itself under DESCRIPTOR, unpacks the first call transaction and
 * passes the values to the subclass's send. Proxy only holds a remote binder and returns it from
 * asBinder.
 */
package support.os;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {
    /**
     * Replacing each '$' with '.' gives android.support.v4.os.IResultReceiver, the token that both
     * sides of a transaction must agree on.
     */
    String DESCRIPTOR = "android$support$v4$os$IResultReceiver".replace('$', '.');

    abstract class Stub extends Binder implements IResultReceiver {
        public static final int INIT_MARKER = 0;

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Receives the result code and data delivered by the first call transaction. */
        public abstract void send(int resultCode, Bundle resultData);

        @Override
        public final IBinder asBinder() {
            return this;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Only call transactions carry an interface token, so only they are checked; system
            // codes such as INTERFACE_TRANSACTION are answered without a token.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;
                case FIRST_CALL_TRANSACTION: {
                    int resultCode = data.readInt();
                    // A leading int says whether a Bundle follows: 0 means none and send receives
                    // null, and any other value means the Bundle is read from the rest of the
                    // parcel.
                    Bundle resultData = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    send(resultCode, resultData);
                    return true;
                }
            }
            // Codes this stub does not handle fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Wraps a remote binder and exposes it through asBinder; it declares no send method of its
         * own.
         */
        public static final class Proxy implements IResultReceiver {
            public final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override public final IBinder asBinder() {
                return remote;
            }
        }
    }
}
