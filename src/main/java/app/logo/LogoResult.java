package app.logo;

import task.LogoTask;

/**
 * Outcome of one logo task: the task it belongs to and its integer status.
 */
public abstract class LogoResult<T> {

    public abstract LogoTask<T> getLogoTask();

    public abstract int getStatus();
}
