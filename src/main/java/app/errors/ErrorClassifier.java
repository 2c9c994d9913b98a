/*
 * Fills an ErrorMessage.Builder for two causes: a NotImplementedException found by
 * ExceptionHelper.findCause in root sets a fixed description resource, and otherwise a
 * FileNotFoundException supplies its localized message. The result tells the caller whether the
 * builder was set.
 */
package app.errors;

import exceptions.ExceptionHelper;

import app.error.ErrorMessage;

import by.rennelor.soltedor.R;

import java.io.FileNotFoundException;

import org.apache.commons.lang3.NotImplementedException;

public final class ErrorClassifier {

    public static boolean classifyError(ErrorMessage.Builder builder, Throwable root) {
        boolean handled = false;

        if (ExceptionHelper.findCause(root, NotImplementedException.class) != null) {
            builder.descriptionResId = R.string.err_not_implemented_desc;
            handled = true;
        }

        // The NotImplementedException case returns here, so the FileNotFoundException lookup runs
        // only when the first check misses.
        if (handled) {
            return true;
        }

        FileNotFoundException fileNotFound = ExceptionHelper.findCause(root, FileNotFoundException.class);
        if (fileNotFound != null) {
            builder.description = fileNotFound.getLocalizedMessage();
            handled = true;
        }

        return handled;
    }
}
