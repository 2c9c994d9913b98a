// Stand-in for ProtoEncoderDoNotUse of com.google.firebase:firebase-messaging, which the registry
// does not serve: the encoder of the client event messages. The real class keeps ENCODER private.
package com.google.firebase.messaging;

import com.google.firebase.encoders.proto.ProtobufEncoder;

public final class ProtoEncoderDoNotUse {

    public static final ProtobufEncoder ENCODER = new ProtobufEncoder();

    private ProtoEncoderDoNotUse() {
    }
}
