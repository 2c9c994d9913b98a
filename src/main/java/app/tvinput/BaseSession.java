package app.tvinput;

import android.content.Context;

import org.slf4j.Logger;

/**
 * A session over the service context, with its logger; see {@link tvinput.BaseTvSession}.
 */
public abstract class BaseSession extends tvinput.BaseTvSession {

    public BaseSession(Context context, Logger logger) {
        super(context, logger);
    }
}
