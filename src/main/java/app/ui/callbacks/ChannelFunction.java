package app.ui.callbacks;

import io.reactivex.rxjava3.functions.Predicate;

/**
 * Set of Rx predicates; kind selects which one {@link #test(Object)} runs.
 */
public final class ChannelFunction implements Predicate {
    /**
     * 19: a playlist line that still belongs to the header, that is, any line before the first
     * "#EXTINF:" line, which starts the first channel.
     */
    public final int kind;

    public ChannelFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(Object arg) {
        switch (kind) {
            case 19:
                return !((String) arg).startsWith("#EXTINF:");
            default:
                throw new IllegalArgumentException("kind=" + kind);
        }
    }
}
