/*
 * Name and value pair for a custom property. The name is required and the value may be null, and
 * the pair acts as a value object against any NameSource.
 */
package app.events;

public final class CustomProperty extends NameSource {

    public CustomProperty(String propName, String propValue) {
        // Rejecting a null name here lets equals and hashCode call String methods on name without
        // a null branch.
        if (propName == null) {
            throw new NullPointerException("Null name");
        }
        this.name = propName;
        this.value = propValue;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final String getValue() {
        return value;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof NameSource) {
            NameSource that = (NameSource) other;
            String thatName = that.getName();
            return this.name.equals(thatName)
                && (this.value == null
                    ? that.getValue() == null
                    : this.value.equals(that.getValue()));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int h = 1000003;
        h ^= this.name.hashCode();
        h *= 1000003;
        // A null value adds 0 to the hash, which matches equals, where two null values count as
        // equal.
        h ^= this.value == null ? 0 : this.value.hashCode();
        return h;
    }

    @Override
    public final String toString() {
        return "CustomProperty{"
            + "name=" + this.name + ", "
            + "value=" + this.value
            + "}";
    }

    public final String name;
    public final String value;
}
