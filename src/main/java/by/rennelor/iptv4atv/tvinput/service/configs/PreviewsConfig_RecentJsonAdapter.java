/*
 * Maps PreviewsConfig.Recent to a flat JSON object with six keys. Reading seeds an AutoValueRecent
 * builder with createDefaultBuilder, lets each key present in the input overwrite its field, and
 * skips unknown keys. Writing emits all six keys in a fixed order. Nested sticky values go through
 * the Sticky adapter supplied by Moshi.
 */
package by.rennelor.iptv4atv.tvinput.service.configs;

import org.joda.time.Duration;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

@SuppressWarnings("all")
public final class PreviewsConfig_RecentJsonAdapter extends JsonAdapter<PreviewsConfig.Recent> {
    /**
     * Order matters: selectName returns the position in this list, and the switch cases in
     * fromJson use those positions, so inserting a name means renumbering the cases.
     */
    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(
        "enabled",
        "useProgramInfo",
        "maxPreviews",
        "watchThreshold",
        "addLocked",
        "sticky"
    );

    private final JsonAdapter<Boolean> enabledAdapter;

    private final JsonAdapter<Boolean> useProgramInfoAdapter;

    private final JsonAdapter<Integer> maxPreviewsAdapter;

    private final JsonAdapter<Duration> watchThresholdAdapter;

    private final JsonAdapter<Boolean> addLockedAdapter;

    private final JsonAdapter<PreviewsConfig.Sticky> stickyAdapter;

    public PreviewsConfig_RecentJsonAdapter(Moshi moshi) {
        // Boolean.TYPE and Integer.TYPE request primitive adapters; nonNull makes a JSON null for
        // any of these keys fail during reading instead of being passed to the builder.
        this.enabledAdapter = moshi.adapter(Boolean.TYPE).nonNull();
        this.useProgramInfoAdapter = moshi.adapter(Boolean.TYPE).nonNull();
        this.maxPreviewsAdapter = moshi.adapter(Integer.TYPE).nonNull();
        this.watchThresholdAdapter = moshi.adapter(Duration.class).nonNull();
        this.addLockedAdapter = moshi.adapter(Boolean.TYPE).nonNull();
        this.stickyAdapter = moshi.adapter(PreviewsConfig.Sticky.class).nonNull();
    }

    @Override public PreviewsConfig.Recent fromJson(JsonReader reader) throws IOException {
        reader.beginObject();
        // Seeding from the defaults lets any subset of keys be present: {"maxPreviews":5} yields
        // maxPreviews 5 with enabled true, useProgramInfo false, watchThreshold 15 s, addLocked
        // false and the default sticky.
        AutoValueRecent.AutoValueRecentBuilder builder = PreviewsConfig.Recent.createDefaultBuilder();
        while (reader.hasNext()) {
            switch (reader.selectName(OPTIONS)) {
                case 0: {
                    builder.setEnabled(this.enabledAdapter.fromJson(reader));
                    break;
                }
                case 1: {
                    builder.setUseProgramInfo(this.useProgramInfoAdapter.fromJson(reader));
                    break;
                }
                case 2: {
                    builder.setMaxPreviews(this.maxPreviewsAdapter.fromJson(reader));
                    break;
                }
                case 3: {
                    // The Duration adapter comes from the Moshi instance, so the JSON form of
                    // watchThreshold depends on the adapter registered there.
                    builder.setWatchThreshold(this.watchThresholdAdapter.fromJson(reader));
                    break;
                }
                case 4: {
                    builder.setAddLocked(this.addLockedAdapter.fromJson(reader));
                    break;
                }
                case 5: {
                    builder.setSticky(this.stickyAdapter.fromJson(reader));
                    break;
                }
                default: {
                    reader.skipName();
                    reader.skipValue();
                }
            }
        }
        reader.endObject();
        return builder.build();
    }

    @Override public void toJson(JsonWriter writer, PreviewsConfig.Recent value) throws IOException {
        writer.beginObject();
        writer.name("enabled");
        // enabled, useProgramInfo and maxPreviews are read through the AutoValueRecent cast, so
        // toJson expects instances of that class, such as those from fromJson or
        // createDefaultBuilder.
        this.enabledAdapter.toJson(writer, ((AutoValueRecent) value).isEnabled());
        writer.name("useProgramInfo");
        this.useProgramInfoAdapter.toJson(writer, ((AutoValueRecent) value).getUseProgramInfo());
        writer.name("maxPreviews");
        this.maxPreviewsAdapter.toJson(writer, ((AutoValueRecent) value).getMaxPreviews());
        writer.name("watchThreshold");
        this.watchThresholdAdapter.toJson(writer, value.getWatchThreshold());
        writer.name("addLocked");
        this.addLockedAdapter.toJson(writer, value.isAddLocked());
        writer.name("sticky");
        this.stickyAdapter.toJson(writer, value.getSticky());
        writer.endObject();
        return;
    }

    @Override public String toString() {
        return "JsonAdapter(" + "PreviewsConfig.Recent" + ")";
    }
}
