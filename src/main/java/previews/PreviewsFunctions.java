package previews;

import by.rennelor.iptv4atv.tvinput.service.configs.PreviewsConfig;

import io.reactivex.rxjava3.functions.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Kind 15 keeps a recent previews config whose sticky TV app preview is enabled. Any other kind
 * takes an error of the sticky previews installer, logs it and lets the installer complete, so a
 * failed sticky preview does not fail the step it runs before.
 */
public final class PreviewsFunctions implements Predicate {

    /** The same logger name as the sticky previews code uses. */
    public static final Logger logger = LoggerFactory.getLogger("PreviewsSticky");

    public final int kind;

    public PreviewsFunctions(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(Object value) {
        switch (kind) {
            case 15:
                return ((PreviewsConfig.Recent) value).getSticky().getTvApp().isEnabled();
            default:
                logger.warn("Failed to install sticky previews", (Throwable) value);
                return true;
        }
    }
}
