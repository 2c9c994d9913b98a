package app.session;

import app.error.ErrorMessage;

/**
 * Handlers dispatch on the two affect codes; SessionErrorValue rejects a zero code.
 */
public abstract class SessionError {

    public abstract Throwable getError();

    public abstract ErrorMessage.Builder getMessageBuilder();

    // Indicates how this error affects the session itself.
    public abstract int getSessionAffect();

    // Indicates how this error affects the user experience.
    public abstract int getUserAffect();
}
