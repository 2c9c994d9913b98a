package app.events;

import com.jakewharton.rxrelay3.PublishRelay;

/**
 * App-wide stream of debug events: the sample notifications and the video overlay listen to it.
 */
public final class Events {

    public static final PublishRelay<Object> STREAM = PublishRelay.create();

    private Events() {
    }
}
