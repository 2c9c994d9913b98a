/*
 * Abstract account view whose subclasses supply a map of subscriptions and a map of entitlements,
 * both keyed by string; the final toString renders both maps, encoding each subscription key
 * through LifecycleBinder.encodeKey before printing.
 */
package app.account.model;

import androidx.annotation.NonNull;

import java.util.Map;

import com.google.common.collect.ImmutableMap;
import lifecycle.LifecycleBinder;

public abstract class AbstractUserAccountView {

    public abstract ImmutableMap<String, Entitlement> getEntitlements();

    /** Same as getEntitlements. */
    public final ImmutableMap<String, Entitlement> entitlements() {
        return getEntitlements();
    }

    public abstract ImmutableMap<String, Subscription> getSubscriptions();

    @NonNull
    @Override
    public final String toString() {
        // The subscription part is built by hand, not with the map's own toString, so that each
        // key can be encoded; first holds back the separator before the opening entry, so two
        // entries print as {a=x, b=y} and an empty map prints {}.
        StringBuilder subsStr = new StringBuilder("{");
        {
            ImmutableMap<String, Subscription> subs = getSubscriptions();
            boolean first = true;
            for (Map.Entry<String, Subscription> e : subs.entrySet()) {
                if (!first) {
                    subsStr.append(", ");
                }
                first = false;

                subsStr.append(LifecycleBinder.encodeKey(e.getKey()))
                        .append('=')
                        .append(e.getValue());
            }
            subsStr.append('}');
        }

        // Entitlements use the map's default toString, so their keys appear unencoded.
        return "UserAccountView{"
                + "subscriptions=" + subsStr.toString()
                + ", entitlements=" + getEntitlements()
                + "}";
    }

}
