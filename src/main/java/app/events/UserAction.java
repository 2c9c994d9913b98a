/*
 * Immutable user action record with a required category and action and an optional label, under
 * UserActionBase; UserActionBase.create() builds one with a null label. equals() accepts any
 * UserActionBase with matching values.
 */
package app.events;

public final class UserAction extends UserActionBase {

    public final String category;
    public final String action;
    public final String label;

    public UserAction(
        String category,
        String action,
        String label
    ) {
        // A null category or action throws NullPointerException before the object exists, so
        // equals() and hashCode() can dereference both; label is stored even when null.
        if (category == null) {
            throw new NullPointerException("Null category");
        }
        this.category = category;
        if (action == null) {
            throw new NullPointerException("Null action");
        }
        this.action = action;
        this.label = label;
    }

    @Override
    public final String getAction() {
        return action;
    }

    @Override
    public final String getCategory() {
        return category;
    }

    @Override
    public final String getLabel() {
        return label;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof UserActionBase) {
            UserActionBase that = (UserActionBase) obj;
            return
                this.category.equals(that.getCategory())
                && this.action.equals(that.getAction())
                && ((this.label == null) ? (that.getLabel() == null)
                    : this.label.equals(that.getLabel()));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // A null label contributes 0 to the final step.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= category.hashCode();
        h$ *= 1000003;
        h$ ^= action.hashCode();
        h$ *= 1000003;
        h$ ^= (label == null) ? 0 : label.hashCode();
        return h$;
    }

    @Override
    public final String toString() {
        return "UserAction{"
            + "category=" + category + ", "
            + "action=" + action + ", "
            + "label=" + label
            + "}";
    }
}
