/*
 * Holds an error message text in a LoadControlDelegate subclass built with argument 1.
 */
package app.channel;

import playback.loadcontrol.LoadControlDelegate;

public final class ErrorMessage extends LoadControlDelegate {

    public final String message;


    public ErrorMessage(String message) {
        super(1);
        this.message = message;
    }
}
