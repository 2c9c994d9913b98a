/*
 * Moshi adapter that reads and writes a bug report request as a JSON object with four string
 * fields: username, email, message and attachment. Reading matches names against precomputed
 * options, skips unknown fields and leaves absent ones null, then builds a BugReportRequest from
 * the values. Writing emits the four fields in a fixed order using per-field string adapters.
 */
package by.rennelor.bugreport.data;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

import bugreport.BugReportRequest;

public final class RequestRegisterBugReportJsonAdapter extends JsonAdapter<RequestRegisterBugReport> {

    /**
     * The order matters: selectName returns the index into this array, and that index must match
     * switch cases 0 to 3.
     */
    private static final String[] NAMES = {"username", "email", "message", "attachment"};

    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

    private final JsonAdapter<String> usernameAdapter;
    private final JsonAdapter<String> emailAdapter;
    private final JsonAdapter<String> messageAdapter;
    private final JsonAdapter<String> attachmentAdapter;

    public RequestRegisterBugReportJsonAdapter(Moshi moshi) {
        // nullSafe lets each field read and write JSON null as a Java null instead of failing.
        this.usernameAdapter = moshi.adapter(String.class).nullSafe();
        this.emailAdapter = moshi.adapter(String.class).nullSafe();
        this.messageAdapter = moshi.adapter(String.class).nullSafe();
        this.attachmentAdapter = moshi.adapter(String.class).nullSafe();
    }

    @Override
    public final RequestRegisterBugReport fromJson(JsonReader reader) throws IOException {
        String username = null;
        String email = null;
        String message = null;
        String attachment = null;

        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.selectName(OPTIONS)) {
                case 0 -> username = usernameAdapter.fromJson(reader);
                case 1 -> email = emailAdapter.fromJson(reader);
                case 2 -> message = messageAdapter.fromJson(reader);
                case 3 -> attachment = attachmentAdapter.fromJson(reader);
                // selectName returns -1 for a name not in OPTIONS without consuming it, so
                // skipName and then skipValue move past the whole unknown field.
                case -1 -> {
                    reader.skipName();
                    reader.skipValue();
                }
            }
        }
        reader.endObject();

        // Fields that are absent or null stay null, and a repeated name keeps the last value read.
        return new BugReportRequest(username, email, message, attachment);
    }

    @Override
    public final void toJson(JsonWriter writer, RequestRegisterBugReport value) throws IOException {
        // Each field is written by name in the same order as NAMES.
        writer.beginObject();
        writer.name("username");
        usernameAdapter.toJson(writer, value.username());
        writer.name("email");
        emailAdapter.toJson(writer, value.email());
        writer.name("message");
        messageAdapter.toJson(writer, value.message());
        writer.name("attachment");
        attachmentAdapter.toJson(writer, value.attachment());
        writer.endObject();
    }

    @Override
    public final String toString() {
        return "JsonAdapter(RequestRegisterBugReport)";
    }
}
