package streams;

import app.files.StreamDescriptor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.functions.Function;

import org.slf4j.Logger;

/**
 * Set of Rx functions over one opened {@link StreamDescriptor}; kind selects which one
 * {@link #apply(Object)} runs.
 */
public final class StreamDescriptorFunctions implements Function {
    /**
     * 14: the lines of the descriptor's stream (UTF-8), read as they are requested; the stream is
     * closed when the flow ends, and a failed close is logged with the descriptor's name.
     */
    public final int kind;
    public final Logger logger;
    public final StreamDescriptor descriptor;

    public StreamDescriptorFunctions(int kind, Logger logger, StreamDescriptor descriptor) {
        this.kind = kind;
        this.logger = logger;
        this.descriptor = descriptor;
    }

    @Override
    public final Object apply(Object arg) {
        switch (kind) {
            case 14: {
                final InputStream stream = (InputStream) arg;
                return Flowable.using(
                        () -> new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8)),
                        reader -> Flowable.<String>generate(emitter -> {
                            String line = reader.readLine();
                            if (line != null) {
                                emitter.onNext(line);
                            } else {
                                emitter.onComplete();
                            }
                        }),
                        reader -> {
                            try {
                                reader.close();
                            } catch (IOException e) {
                                logger.warn("Failed to close {}", descriptor.getName(), e);
                            }
                        });
            }
            default:
                throw new IllegalArgumentException("kind=" + kind);
        }
    }
}
