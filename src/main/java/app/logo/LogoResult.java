/*
 * Abstract logo outcome, a request plus an integer status, emitted as a ChannelEvent.
 */
package app.logo;

import app.progress.ChannelEvent;

import logos.LogoRequest;

public abstract class LogoResult<T> implements ChannelEvent {

    public abstract LogoRequest<T> getLogoTask();

    public abstract int getStatus();
}
