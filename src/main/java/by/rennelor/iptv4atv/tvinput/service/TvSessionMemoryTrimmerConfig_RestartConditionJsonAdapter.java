/*
 * Moshi adapter that converts a RestartCondition to and from a JSON object with float fields
 * availableMemCoeff and targetMemCapCoeff. Writing reads the two ratios through the
 * RestartCondition accessors. Reading matches fields by their index in NAMES, skips unknown names,
 * uses 1.0f for absent fields and builds a RestartConditionImpl. It needs a Moshi instance at
 * construction to obtain its float adapters.
 */
package by.rennelor.iptv4atv.tvinput.service;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import java.io.IOException;

public final class TvSessionMemoryTrimmerConfig_RestartConditionJsonAdapter
    extends JsonAdapter<TvSessionMemoryTrimmerConfig.RestartCondition> {

    /**
     * The index of each name here is the case number in fromJson(); reordering this array means
     * reordering the switch cases too.
     */
    private static final String[] NAMES = {"availableMemCoeff", "targetMemCapCoeff"};
    /**
     * Built once, so selectName can match names against prepared options instead of decoding each
     * name as a String.
     */
    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

    private final JsonAdapter<Float> availableMemCoeffAdapter;
    private final JsonAdapter<Float> targetMemCapCoeffAdapter;

    public TvSessionMemoryTrimmerConfig_RestartConditionJsonAdapter(Moshi moshi) {
        // nonNull() makes a JSON null for either field fail with a JsonDataException instead of
        // reaching a float.
        this.availableMemCoeffAdapter = moshi.adapter(float.class).nonNull();
        this.targetMemCapCoeffAdapter = moshi.adapter(float.class).nonNull();
    }

    @Override
    public void toJson(JsonWriter writer, TvSessionMemoryTrimmerConfig.RestartCondition instance) throws IOException {
        writer.beginObject();
        writer.name("availableMemCoeff");
        // The JSON name availableMemCoeff carries triggerRatio() and targetMemCapCoeff carries
        // targetRatio(); fromJson() reads them back in the same pairing.
        availableMemCoeffAdapter.toJson(writer, instance.triggerRatio());
        writer.name("targetMemCapCoeff");
        targetMemCapCoeffAdapter.toJson(writer, instance.targetRatio());
        writer.endObject();
    }

    @Override
    public TvSessionMemoryTrimmerConfig.RestartCondition fromJson(JsonReader reader) throws IOException {
        reader.beginObject();
        
        // Both properties have defaults, so they start out as set.
        byte isSetBitMap = 0x1 | 0x2;
        
        // Example: {"availableMemCoeff":0.25} reads as trigger ratio 0.25 and target ratio 1.0.
        float availableMemCoeff = 1.0f;
        float targetMemCapCoeff = 1.0f;
        // Reads every name in the object; if a name repeats, the later value overwrites the
        // earlier one.
        while (reader.hasNext()) {
            switch (reader.selectName(OPTIONS)) {
                case 0:
                    availableMemCoeff = availableMemCoeffAdapter.fromJson(reader);
                    isSetBitMap |= 0x1;
                    break;
                case 1:
                    targetMemCapCoeff = targetMemCapCoeffAdapter.fromJson(reader);
                    isSetBitMap |= 0x2;
                    break;
                // An unknown name is consumed together with its value, so the loop resumes at the
                // next name.
                case -1:
                    reader.skipName();
                    reader.skipValue();
            }
        }
        reader.endObject();
        if (isSetBitMap != 0x3) {
            StringBuilder msg = new StringBuilder();
            if ((isSetBitMap & 0x1) == 0) {
                msg.append(" availableMemCoeff");
            }
            if ((isSetBitMap & 0x2) == 0) {
                msg.append(" targetMemCapCoeff");
            }
            throw new IllegalStateException("Missing required properties:" + msg);
        } else {
            return new RestartConditionImpl(availableMemCoeff, targetMemCapCoeff);
        }
    }

    @Override
    public String toString() {
        return "JsonAdapter(TvSessionMemoryTrimmerConfig.RestartCondition)";
    }
}
