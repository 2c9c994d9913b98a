/*
 * Handles three kinds of events for the application object, chosen by the kind fixed at
 * construction: an error while observing config, a connectivity change, and an error while
 * observing connectivity. For a connectivity change it writes one debug line describing the
 * NetworkInfo, then dispatches a NetworkStatus event to the analytics hub. The two error kinds
 * only write a warning through the owner's logger. The owner's log field is assigned in
 * SoltedorApplication.onCreate, so events must not reach this consumer before that point.
 */
package app.soltedor;

import android.net.NetworkInfo;

import analytics.AnalyticsHub;

import analytics.Analytics;
import app.events.NetworkStatus;
import fileaccess.UriMasker;

import java.util.regex.Pattern;

import org.slf4j.Logger;

import com.google.common.base.Strings;

import io.reactivex.rxjava3.functions.Consumer;

public final class NetworkEventConsumer implements Consumer {

    /**
     * Selects the branch in accept: 0 for the config error, 1 for a connectivity change, anything
     * else for a connectivity error.
     */
    public final int kind;
    /**
     * Supplies the logger used by every branch.
     */
    public final SoltedorApplication owner;

    public NetworkEventConsumer(SoltedorApplication applicationClass, int kind) {
        this.kind = kind;
        this.owner = applicationClass;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                Throwable error = (Throwable) obj;
                this.owner.log.warn(
                        "Got error while observing cfg: {}",
                        "cfg_memory_troubleshoot_enable"
                );
                return;
            case 1:
                NetworkInfo connectivity = (NetworkInfo) obj;
                Logger logger = this.owner.log;
                Pattern pattern = UriMasker.ANY_CHAR_PATTERN;

                // Every field is read once up front, so the log line and the dispatched event
                // describe the same snapshot of the NetworkInfo.
                NetworkInfo.State networkInfoChange = connectivity.getState();
                NetworkInfo.DetailedState detailedStateValue = connectivity.getDetailedState();
                String detailedState = String.valueOf(detailedStateValue);
                int type = connectivity.getType();
                int subType = connectivity.getSubtype();
                boolean isNetworkAvailable = connectivity.isAvailable();
                boolean isFailover = connectivity.isFailover();
                boolean isRoaming = connectivity.isRoaming();
                String typeName = connectivity.getTypeName();
                String subTypeName = connectivity.getSubtypeName();
                String reason = connectivity.getReason();
                String extraInfo = connectivity.getExtraInfo();

                // The description is built by hand in a fixed field order; a null string field
                // prints as the word null, e.g. typeName='null'.
                StringBuilder sb = new StringBuilder("Connectivity{");
                sb.append("state=").append(networkInfoChange);
                sb.append(", detailedState=").append(detailedState);
                sb.append(", type=").append(type);
                sb.append(", subType=").append(subType);
                sb.append(", available=").append(isNetworkAvailable);
                sb.append(", failover=").append(isFailover);
                sb.append(", roaming=").append(isRoaming);
                sb.append(", typeName='").append(typeName).append('\'');
                sb.append(", subTypeName='").append(subTypeName).append('\'');
                sb.append(", reason='").append(reason).append('\'');
                // Only extraInfo is masked, when there is one. The other fields are logged as
                // received.
                sb.append(", extraInfo='").append(extraInfo == null ? null : UriMasker.maskString(extraInfo)).append('\'');
                sb.append('}');

                logger.debug("Network connection changed: {}", sb.toString());
                AnalyticsHub analytics = Analytics.hub();

                // State and detailed state are required for NetworkStatus; a null one throws
                // NullPointerException, and by then the debug line has already been written.
                if (networkInfoChange == null) {
                    throw new NullPointerException("Null state");
                }
                if (detailedStateValue == null) {
                    throw new NullPointerException("Null detailedState");
                }
                // Strings for which Strings.isNullOrEmpty holds are sent as null.
                String statusTypeName = Strings.isNullOrEmpty(typeName) ? null : typeName;
                String statusSubTypeName = Strings.isNullOrEmpty(subTypeName) ? null : subTypeName;
                // available, failover and roaming are always set
                byte setFlags = (byte) ((byte) ((byte) 1 | 2) | 4);
                String statusReason = Strings.isNullOrEmpty(reason) ? null : reason;
                String statusExtraInfo = Strings.isNullOrEmpty(extraInfo) ? null : extraInfo;
                if (setFlags == 7) {
                    // The event carries the raw state values, the normalized strings and the three
                    // flags as read from the NetworkInfo.
                    analytics.dispatch(new NetworkStatus(
                            networkInfoChange,
                            detailedStateValue,
                            statusTypeName,
                            statusSubTypeName,
                            isNetworkAvailable,
                            isFailover,
                            isRoaming,
                            statusReason,
                            statusExtraInfo
                    ));
                    return;
                }
                StringBuilder missing = new StringBuilder();
                if ((setFlags & 1) == 0) {
                    missing.append(" isAvailable");
                }
                if ((setFlags & 2) == 0) {
                    missing.append(" isFailover");
                }
                if ((setFlags & 4) == 0) {
                    missing.append(" isRoaming");
                }
                throw new IllegalStateException("Missing required properties:" + missing);
            default:
                // The Throwable is passed as the last argument, so the logger records its stack
                // trace with the message.
                this.owner.log.warn(
                        "Got error while observing network connectivity\n",
                        (Throwable) obj
                );
                return;
        }
    }
}
