/*
 * Immutable Sticky holding one non-null TvApp, with equals, hashCode and toString derived from it
 * alone.
 */
package by.rennelor.iptv4atv.tvinput.service.configs;

public final class AutoValueSticky extends PreviewsConfig.Sticky {

    public final TvApp tvApp;

    public AutoValueSticky(TvApp tvApp) {
        if (tvApp == null) {
            throw new NullPointerException("Null tvApp");
        }
        this.tvApp = tvApp;
    }

    @Override
    public TvApp getTvApp() {
        return tvApp;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Matches any Sticky whose getTvApp() equals this tvApp, whatever its subclass.
        if (o instanceof PreviewsConfig.Sticky) {
            return tvApp.equals(((PreviewsConfig.Sticky) o).getTvApp());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 1000003 ^ tvApp.hashCode();
    }

    @Override
    public String toString() {
        return "Sticky{tvApp=" + tvApp + "}";
    }
}
