/*
 * Abstract type exposing two strings, ratingSystem and ratingValue, used as program ratings.
 */
package app.xmltv;

public abstract class ProgramRating {

    public abstract String ratingSystem();

    public abstract String ratingValue();
}
