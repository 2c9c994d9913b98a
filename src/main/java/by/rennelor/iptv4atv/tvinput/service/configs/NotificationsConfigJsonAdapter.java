/*
 * Converts NotificationsConfig to and from a JSON object with a single presentationMode key.
 * Reading starts from the build default, overwrites it only when the key is present, skips any
 * other key, and builds an AutoValueNotificationsConfig. Writing always emits the key through the
 * enum adapter.
 */
package by.rennelor.iptv4atv.tvinput.service.configs;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

@SuppressWarnings("all")
public final class NotificationsConfigJsonAdapter extends JsonAdapter<NotificationsConfig> {
    /**
     * Moshi matches names against this list, so selectName returns 0 for presentationMode and -1
     * for anything else.
     */
    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(
        "presentationMode"
    );

    private final JsonAdapter<NotificationsConfig.PresentationMode> presentationModeAdapter;

    public NotificationsConfigJsonAdapter(Moshi moshi) {
        // nonNull makes an explicit JSON null for the mode fail during reading instead of yielding
        // null.
        this.presentationModeAdapter = moshi.adapter(NotificationsConfig.PresentationMode.class).nonNull();
    }

    @Override public NotificationsConfig fromJson(JsonReader reader) throws IOException {
        reader.beginObject();
        // Starting from the default makes the key optional: an empty object {} yields the
        // build-default mode.
        NotificationsConfig.PresentationMode presentationMode = NotificationsConfig.defaultPresentationMode;
        if (presentationMode == null) {
            throw new NullPointerException("Null presentationMode");
        }
        while (reader.hasNext()) {
            switch (reader.selectName(OPTIONS)) {
                case 0: {
                    presentationMode = this.presentationModeAdapter.fromJson(reader);
                    if (presentationMode == null) {
                        throw new NullPointerException("Null presentationMode");
                    }
                    break;
                }
                default: {
                    // Unknown keys are consumed with their values so the reader stays aligned for
                    // the next name and for endObject.
                    reader.skipName();
                    reader.skipValue();
                }
            }
        }
        reader.endObject();
        if (presentationMode == null) {
            throw new IllegalStateException("Missing required properties: presentationMode");
        }
        return new AutoValueNotificationsConfig(
            presentationMode
        );
    }

    @Override public void toJson(JsonWriter writer, NotificationsConfig value) throws IOException {
        writer.beginObject();
        writer.name("presentationMode");
        this.presentationModeAdapter.toJson(writer, value.getPresentationMode());
        writer.endObject();
        return;
    }

    @Override public String toString() {
        return "JsonAdapter(" + "NotificationsConfig" + ")";
    }
}
