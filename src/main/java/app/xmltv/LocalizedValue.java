package app.xmltv;

/**
 * A value with an optional language. The shown implementation rejects a null value.
 */
public abstract class LocalizedValue {

    /**
     * Language code.
     * <p>
     * Can be {@code null} for entries w/o language info.
     */
    public abstract String language();

    /**
     * localized value.
     */
    public abstract String value();
}
