/*
 * Collects the parts of a user-facing error through a mutable Builder that create or from starts:
 * a title, a description and a hint. Each part can be given as a string or as a string resource
 * id, and build turns them into an immutable ErrorMessageImpl. Resource ids are resolved only at
 * that point, using the Context passed in. From the wrapped Throwable, build also derives two
 * extra lines: the throwable's own localized message and its root cause's localized message. Each
 * of those is left null when it would only repeat what is already there.
 */
package app.error;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.base.Throwables;

public abstract class ErrorMessage {

    /**
     * Only the cause is set here. Every text field starts unset (a null string and id 0), so a
     * builder with nothing else filled in builds a message with null title, description and hint.
     */
    public static Builder create(Throwable cause) {
        Builder builder = new Builder();
        builder.cause = cause;
        return builder;
    }

    /** Same as create, under the name the screens use. */
    public static Builder from(Throwable cause) {
        return create(cause);
    }

    public static final class Builder {

        public Throwable cause;
        public int titleResId = 0;
        public String title = null;
        public int descriptionResId = 0;
        public String description = null;
        public int hintResId = 0;
        public String hint = null;
        // The playback error mapper sets the two ids under these names; build() reads them when
        // the ...ResId fields are unset.
        public int descriptionRes = 0;
        public int hintRes = 0;

        public final Builder setTitle(int resId) {
            titleResId = resId;
            return this;
        }

        // The screens resolve a builder under these names; all three are build.
        public final ErrorMessageImpl getMessage(Context context) {
            return build(context);
        }

        public final ErrorMessageImpl format(Context context) {
            return build(context);
        }

        public final ErrorMessageImpl getText(Context context) {
            return build(context);
        }

        public final ErrorMessageImpl build(Context context) {
            // The alternate ids are copied in before anything is resolved, and a nonzero ...ResId
            // already set wins over descriptionRes or hintRes. The copy writes back into the
            // builder, so a second build sees the same ids.
            if (descriptionResId == 0) {
                descriptionResId = descriptionRes;
            }
            if (hintResId == 0) {
                hintResId = hintRes;
            }
            final Throwable _cause = cause;
            // An explicit string beats a resource id, and id 0 means unset. The Context is used
            // only when a string is null and its id is nonzero.
            final String _title = (title == null && titleResId != 0) ? context.getString(titleResId) : title;
            final String _description = (description == null && descriptionResId != 0)
                    ? context.getString(descriptionResId) : description;
            final String _hint = (hint == null && hintResId != 0) ? context.getString(hintResId) : hint;

            String localizedMessage = null;
            if (_cause != null) {
                String originalMessage = _cause.getMessage();
                Throwable originCause = _cause.getCause();
                // Example: new RuntimeException(new IOException("x")) gets the message
                // "java.io.IOException: x". That equals its cause's toString(), so no error
                // message is kept. Without a nested cause, a null or empty message is likewise
                // dropped.
                boolean sameMessage = (originCause != null) ?
                        TextUtils.equals(originalMessage, originCause.toString()) :
                        TextUtils.isEmpty(originalMessage);
                if (!sameMessage) {
                    localizedMessage = _cause.getLocalizedMessage();
                }
            }
            String rootCauseMessage = null;
            if (_cause != null) {
                // getRootCause follows getCause() to the innermost throwable. For a throwable with
                // no cause it returns that same object, and then no root-cause message is set.
                Throwable originCause = Throwables.getRootCause(_cause);
                boolean sameError = (_cause == originCause);
                if (!sameError) {
                    rootCauseMessage = originCause.getLocalizedMessage();
                }
            }

            return new ErrorMessageImpl(_cause, _title, _description, _hint, localizedMessage, rootCauseMessage);
        }
    }

    public abstract String getTitle();

    public abstract String getDescription();

    public abstract String getHint();

    public abstract String getErrorMessage();

    public abstract String getRootCauseMessage();

    public abstract Throwable getCause();

    public abstract String getStackTrace();
}
