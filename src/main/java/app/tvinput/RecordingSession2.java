/*
 * Ties a recording session to the service it runs in and lets that service force a release through
 * stop when the service shuts down; subclasses supply release.
 */
package app.tvinput;

import by.rennelor.iptv4atv.tvinput.service.IptvTvInputService;

import app.callback.Stoppable;
import checks.Assertions;
import org.slf4j.Logger;

public abstract class RecordingSession2 extends BaseRecordingSession implements Stoppable  {

    public IptvTvInputService service;

    public RecordingSession2(IptvTvInputService service, Logger logger) {
        super(service, logger);
        this.service = service;
    }

    public final IptvTvInputService getService() {
        // Fails the flag assertion when the service reference is null instead of handing null to
        // callers.
        Assertions.assertFlag(service != null);
        return service;
    }

    /** The service the session runs in, as its context. */
    public final android.content.Context getContext() {
        return getService();
    }

    @Override
    final public void stop() {
        // The check fails if the service reference is null, and release is still required of every
        // subclass.
        Assertions.check("Recording session was released already", service != null);
        logger.debug("TIS is dying. Force release recording session.");
        release();
    }

    @Override
    public abstract void release();
}
