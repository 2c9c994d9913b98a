/*
 * Abstract category, action and label accessors; create() returns a UserAction with label null.
 */
package app.events;

public abstract class UserActionBase {

    public static UserAction create(final String category, final String action) {
        return new UserAction(category, action, null);
    }

    public abstract String getAction();

    public abstract String getCategory();

    public abstract String getLabel();
}
