package app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Parcel;

import com.google.firebase.FirebaseApp;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Follows the device's network connection through ConnectivityManager.
 */
public final class NetworkMonitor {

    public static final Logger LOG = LoggerFactory.getLogger("NetworkMonitor");

    public static BehaviorSubject<NetworkInfo> state;

    /**
     * The NetworkInfo of the last network that changed, starting with the active one. The first
     * call registers the callback; every call returns the same subject.
     */
    public static synchronized BehaviorSubject<NetworkInfo> connectionState() {
        if (state == null) {
            Context context = FirebaseApp.getInstance().getApplicationContext();
            final ConnectivityManager manager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            state = BehaviorSubject.create();
            publish(manager.getActiveNetworkInfo());
            manager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    publish(manager.getNetworkInfo(network));
                }

                @Override
                public void onLost(Network network) {
                    NetworkInfo info = manager.getNetworkInfo(network);
                    NetworkInfo last = state.getValue();
                    if (info == null && last != null) {
                        info = disconnected(last);
                    }
                    publish(info);
                }
            });
        }
        return state;
    }

    /**
     * A copy of the given info marked as disconnected.
     */
    private static NetworkInfo disconnected(NetworkInfo last) {
        Parcel parcel = Parcel.obtain();
        try {
            last.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            NetworkInfo copy = NetworkInfo.CREATOR.createFromParcel(parcel);
            copy.setDetailedState(NetworkInfo.DetailedState.DISCONNECTED, null, null);
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    /**
     * A network the manager no longer knows gives null, which is not published.
     */
    public static void publish(NetworkInfo info) {
        if (info != null) {
            state.onNext(info);
        }
    }

    /**
     * Completes once a connected network is seen, at once when one is connected already.
     */
    public static Completable awaitConnection(Logger log) {
        return connectionState()
                .filter(NetworkInfo::isConnected)
                .firstOrError()
                .doOnSubscribe(disposable -> log.debug("Waiting for a network connection"))
                .doOnSuccess(info -> log.debug("Connected: {}", info.getTypeName()))
                .ignoreElement();
    }
}
