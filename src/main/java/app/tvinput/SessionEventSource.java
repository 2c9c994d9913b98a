package app.tvinput;

import app.files.FunctionDispatcher;

public final class SessionEventSource implements wg.b_2<SessionEventSource.Event> {

    public final ni.a_2<Event> subject = new ni.a_2<>();
    /**
     * The mapper is static, so every SessionEventSource shares one dispatcher.
     */
    public static final FunctionDispatcher mapper = new FunctionDispatcher(22);

    @Override
    public final <T> wg.c_2<T> o() {
        return jc.b_2.j(subject, mapper);
    }

    public enum Event {
        CREATE, DESTROY
    }
}
