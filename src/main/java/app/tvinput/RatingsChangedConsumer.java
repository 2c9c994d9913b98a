package app.tvinput;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Reacts to a change of the system's parental settings. Kind 0: the blocked ratings changed, so a
 * current block is lifted once its rating is no longer blocked. Kind 1 or any other value:
 * parental controls were switched, so turning them off lifts the current block.
 */
public final class RatingsChangedConsumer implements Consumer {

    public final ContentRatingChecker checker;
    public final int kind;

    public RatingsChangedConsumer(ContentRatingChecker checker, int kind) {
        this.checker = checker;
        this.kind = kind;
    }

    @Override
    public final void accept(Object intent) {
        final ContentRatingChecker checker = this.checker;
        switch (kind) {
            case 0:
                if (checker.blockedRating != null
                        && !checker.tvInputManager.isRatingBlocked(checker.blockedRating)) {
                    checker.unblockRating(null);
                }
                return;
            default:
                if (checker.blockedRating != null
                        && !checker.tvInputManager.isParentalControlsEnabled()) {
                    checker.unblockRating(null);
                }
                return;
        }
    }
}
