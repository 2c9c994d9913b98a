/*
 * Immutable value holding the resolved parts of an ErrorMessage, as built by
 * ErrorMessage.Builder.build. The getters return the final public fields unchanged. equals,
 * hashCode and toString are spelled out field by field, so two messages compare by content rather
 * than identity.
 */
package app.error;

public final class ErrorMessageImpl extends ErrorMessage {

    public final Throwable cause;
    public final String title;
    public final String description;
    public final String hint;
    public final String errorMessage;
    public final String rootCauseMessage;
    public final String stackTrace;

    public ErrorMessageImpl(
            Throwable cause,
            String title,
            String description,
            String hint,
            String errorMessage,
            String rootCauseMessage) {
        this.cause = cause;
        this.title = title;
        this.description = description;
        this.hint = hint;
        this.errorMessage = errorMessage;
        this.rootCauseMessage = rootCauseMessage;
        // The constructor takes no stack trace, so this field is null in every instance and
        // getStackTrace returns null.
        this.stackTrace = null;
    }

    @Override
    public final String getTitle() {
        return title;
    }

    @Override
    public final String getDescription() {
        return description;
    }

    @Override
    public final String getHint() {
        return hint;
    }

    @Override
    public final String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public final String getRootCauseMessage() {
        return rootCauseMessage;
    }

    @Override
    public final Throwable getCause() {
        return cause;
    }

    @Override
    public final String getStackTrace() {
        return stackTrace;
    }

    @Override
    public final String toString() {
        // The cause is printed under the label error, and null fields print as the text null.
        return "ErrorMessage{" +
                "error=" + cause +
                ", title=" + title +
                ", description=" + description +
                ", hint=" + hint +
                ", errorMessage=" + errorMessage +
                ", rootCauseMessage=" + rootCauseMessage +
                ", stackTrace=" + stackTrace +
                "}";
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Accepts any ErrorMessage subclass and compares through its getters. A field pair counts
        // as equal when both are null or equals() holds. The cause goes through Throwable.equals,
        // which is identity unless a subclass overrides it, so messages wrapping two distinct but
        // alike exceptions are not equal.
        if (obj instanceof ErrorMessage) {
            ErrorMessage that = (ErrorMessage) obj;
            return (this.cause == null ? that.getCause() == null : this.cause.equals(that.getCause())) &&
                    (this.title == null ? that.getTitle() == null : this.title.equals(that.getTitle())) &&
                    (this.description == null ? that.getDescription() == null : this.description.equals(that.getDescription())) &&
                    (this.hint == null ? that.getHint() == null : this.hint.equals(that.getHint())) &&
                    (this.errorMessage == null ? that.getErrorMessage() == null : this.errorMessage.equals(that.getErrorMessage())) &&
                    (this.rootCauseMessage == null ? that.getRootCauseMessage() == null : this.rootCauseMessage.equals(that.getRootCauseMessage())) &&
                    (this.stackTrace == null ? that.getStackTrace() == null : this.stackTrace.equals(that.getStackTrace()));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Starts at 1, then for each field multiplies by 1000003 and XORs in that field's hash,
        // using 0 for null. It uses the same seven fields as equals, so equal messages get equal
        // hashes.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= (cause == null) ? 0 : cause.hashCode();
        h$ *= 1000003;
        h$ ^= (title == null) ? 0 : title.hashCode();
        h$ *= 1000003;
        h$ ^= (description == null) ? 0 : description.hashCode();
        h$ *= 1000003;
        h$ ^= (hint == null) ? 0 : hint.hashCode();
        h$ *= 1000003;
        h$ ^= (errorMessage == null) ? 0 : errorMessage.hashCode();
        h$ *= 1000003;
        h$ ^= (rootCauseMessage == null) ? 0 : rootCauseMessage.hashCode();
        h$ *= 1000003;
        h$ ^= (stackTrace == null) ? 0 : stackTrace.hashCode();
        return h$;
    }
}
