package app.epg.pipeline;

import com.google.common.base.CharMatcher;

import java.io.BufferedReader;
import java.io.IOException;

import io.reactivex.rxjava3.core.Emitter;
import io.reactivex.rxjava3.functions.BiConsumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Predicate;

/**
 * The line steps of reading text entries (the playlist's lines), chosen by kind: 1 keeps the lines
 * that hold something, 21 strips a byte order mark and the surrounding white space of a line, and
 * 22 emits the next line of a reader, completing at its end.
 */
public final class EntryHandler implements Predicate, Function, BiConsumer {

    public static final CharMatcher TRIMMED = CharMatcher.whitespace().or(CharMatcher.is('\uFEFF'));

    public final int kind;

    public EntryHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(Object line) {
        return !TRIMMED.matchesAllOf((String) line);
    }

    @Override
    public Object apply(Object line) {
        return TRIMMED.trimFrom((String) line);
    }

    @Override
    public void accept(Object reader, Object emitter) throws IOException {
        String line = ((BufferedReader) reader).readLine();
        if (line == null) {
            ((Emitter) emitter).onComplete();
        } else {
            ((Emitter) emitter).onNext(line);
        }
    }
}
