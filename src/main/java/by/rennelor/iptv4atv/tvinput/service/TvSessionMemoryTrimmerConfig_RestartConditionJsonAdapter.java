package by.rennelor.iptv4atv.tvinput.service;

import sg.JsonAdapter;
import sg.JsonReader;
import sg.JsonWriter;
import sg.Moshi;

public final class TvSessionMemoryTrimmerConfig_RestartConditionJsonAdapter
    extends JsonAdapter<TvSessionMemoryTrimmerConfig.RestartCondition> {

    /**
     * The index of each name here is the case number in b(); reordering this array means
     * reordering the switch cases too.
     */
    private static final String[] NAMES = {"availableMemCoeff", "targetMemCapCoeff"};
    private static final JsonReader.Options OPTIONS = JsonReader.Options.a(NAMES);

    private final JsonAdapter<Float> availableMemCoeffAdapter;
    private final JsonAdapter<Float> targetMemCapCoeffAdapter;

    public TvSessionMemoryTrimmerConfig_RestartConditionJsonAdapter(Moshi moshi) {
        this.availableMemCoeffAdapter = moshi.a(float.class).c();
        this.targetMemCapCoeffAdapter = moshi.a(float.class).c();
    }

    @Override
    public void f(JsonWriter writer, TvSessionMemoryTrimmerConfig.RestartCondition instance) {
        writer.e();
        writer.B("availableMemCoeff");
        // The JSON name availableMemCoeff carries triggerRatio() and targetMemCapCoeff carries
        // targetRatio(); b() reads them back in the same pairing.
        availableMemCoeffAdapter.f(writer, instance.triggerRatio());
        writer.B("targetMemCapCoeff");
        targetMemCapCoeffAdapter.f(writer, instance.targetRatio());
        writer.t();
    }

    @Override
    public TvSessionMemoryTrimmerConfig.RestartCondition b(JsonReader reader) {
        reader.e();
        
        // Both properties have defaults, so they start out as set.
        byte isSetBitMap = 0x1 | 0x2;
        
        // A JSON object without either key still yields a value, using 1.0f for the absent
        // property.
        float availableMemCoeff = 1.0f;
        float targetMemCapCoeff = 1.0f;
        while (reader.u()) {
            // Any index other than 0 or 1 leaves both values as they were.
            switch (reader.f0(OPTIONS)) {
                case 0:
                    availableMemCoeff = availableMemCoeffAdapter.b(reader);
                    isSetBitMap |= 0x1;
                    break;
                case 1:
                    targetMemCapCoeff = targetMemCapCoeffAdapter.b(reader);
                    isSetBitMap |= 0x2;
                    break;
                case -1:
                    reader.i0();
                    reader.m0();
            }
        }
        reader.q();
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
            // The argument order is trigger ratio first, then target ratio, matching
            // RestartConditionImpl.
            return new RestartConditionImpl(availableMemCoeff, targetMemCapCoeff);
        }
    }

    @Override
    public String toString() {
        return "JsonAdapter(TvSessionMemoryTrimmerConfig.RestartCondition)";
    }
}
