package app.settings;

import analytics.Analytics;

import org.slf4j.LoggerFactory;

import sb.b0_2;
import sb.i1_2;

import sg.k_2;

public final class UserAttributesSerializer implements d8.f_2.a_2 {

    public final k_2 serializer;

    public UserAttributesSerializer(k_2 serializer) {
        this.serializer = serializer;
    }

    @Override
    public String b(Object object) {
        // object must be a b0_2; any other type throws ClassCastException.
        return serializer.e((b0_2) object);
    }

    @Override
    public Object a(String data) {
        // Stays null if parsing throws, and then the default i1_2.p is returned instead.
        b0_2 deserialized = null;

        try {
            deserialized = (b0_2)serializer.a(data);
        }  catch (Exception e) {
            // A parse failure is logged and reported, never thrown to the caller.
            LoggerFactory.getLogger("PrefsAnalytics").error("Failed to deserialize user attributes. Fallback to empty");
            Analytics.getReporter().logException(e);
        }

        // avoid null values if data is unparsable
        return deserialized != null ? deserialized : i1_2.p;
    }
}
