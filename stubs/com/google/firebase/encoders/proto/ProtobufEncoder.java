// Stand-in for ProtobufEncoder of com.google.firebase:firebase-encoders-proto, which the registry
// does not serve. Values are written with their toString in UTF-8; no schema is known here.
package com.google.firebase.encoders.proto;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class ProtobufEncoder {

    public void encode(Object value, OutputStream outputStream) throws IOException {
        outputStream.write(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
    }
}
