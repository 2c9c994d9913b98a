/*
 * Treats null and zero-length text alike as empty; whitespace-only text counts as content.
 */
package text;

/**
 * Checks of user-entered text.
 */
public final class TextChecks {

    private TextChecks() {
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
