package app.events;

/**
 * Abstract view of a sign-in state: a user id and an anonymous flag.
 */
public abstract class AuthState {

    public abstract String getUserId();

    public abstract boolean isAnonymous();

}
