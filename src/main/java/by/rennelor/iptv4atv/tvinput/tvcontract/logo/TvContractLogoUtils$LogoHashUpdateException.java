package by.rennelor.iptv4atv.tvinput.tvcontract.logo;

/**
 * Thrown when hash update for a channel's logo has failed.
 */
public final class TvContractLogoUtils$LogoHashUpdateException extends Exception {
    public TvContractLogoUtils$LogoHashUpdateException(Exception cause) {
        super("Failed to update hash for channel's logo");
        // The message is fixed, and the cause is attached for diagnosis.
        initCause(cause);
    }
}
