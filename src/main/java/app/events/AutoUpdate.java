/*
 * Immutable pair of nullable strings exposed through ProgramDetails.Titles, where title() returns
 * id and subtitle() returns reason; equals() and hashCode() use both values.
 */
package app.events;

public final class AutoUpdate extends ProgramDetails.Titles {

    public final String id;
    public final String reason;

    public AutoUpdate(String id, String reason) {
        this.id = id;
        this.reason = reason;
    }

    @Override
    public final String title() {
        return id;
    }

    @Override
    public final String subtitle() {
        return reason;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof ProgramDetails.Titles) {
            ProgramDetails.Titles that = (ProgramDetails.Titles) obj;
            return
                ((this.id == null) ? (that.title() == null)
                    : this.id.equals(that.title()))
                && ((this.reason == null) ? (that.subtitle() == null)
                    : this.reason.equals(that.subtitle()));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // For each field, multiply by 1000003 and then XOR in its hash, with null counting as 0;
        // with both fields null the result is 1000003 squared, wrapped to int.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= (id == null) ? 0 : id.hashCode();
        h$ *= 1000003;
        h$ ^= (reason == null) ? 0 : reason.hashCode();
        return h$;
    }

    @Override
    public final String toString() {
        return "AutoUpdate{"
            + "id=" + id + ", "
            + "reason=" + reason
            + "}";
    }
}
