package app.logo;

import logos.LogoRequest;

/**
 * Outcome of one logo task: the task it belongs to and its integer status.
 */
public abstract class LogoResult<T> {

    public abstract LogoRequest<T> getLogoTask();

    public abstract int getStatus();
}
