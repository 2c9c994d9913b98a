package app.settings;

import analytics.Analytics;

import org.slf4j.LoggerFactory;

import com.f2prateek.rx.preferences2.Preference;
import com.google.common.collect.ImmutableMap;
import com.squareup.moshi.JsonAdapter;

public final class UserAttributesSerializer implements Preference.Converter {

    public final JsonAdapter serializer;

    public UserAttributesSerializer(JsonAdapter serializer) {

        this.serializer = serializer;
    }

    @Override
    public String serialize(Object object) {
        // object must be an ImmutableMap; any other type throws ClassCastException.
        return serializer.toJson((ImmutableMap) object);
    }

    @Override
    public Object deserialize(String data) {
        // Stays null if parsing throws, and then the empty map is returned instead.
        ImmutableMap deserialized = null;

        try {
            deserialized = (ImmutableMap)serializer.fromJson(data);
        }  catch (Exception e) {
            // A parse failure is logged and reported, never thrown to the caller.
            LoggerFactory.getLogger("PrefsAnalytics").error("Failed to deserialize user attributes. Fallback to empty");
            Analytics.hub().notifyError(e);
        }

        // avoid null values if data is unparsable
        return deserialized != null ? deserialized : ImmutableMap.of();
    }
}
