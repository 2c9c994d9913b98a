/*
 * Decides whether a TV session's current content must be blocked under the system parental-control
 * settings, and tells the host session's tvSession whether content is blocked or allowed.
 * checkRatings looks for a rating that is blocked and not yet allowed. If it finds one, it records
 * that rating in blockedRating, runs the onBlocked task and reports the block. unblockRating
 * clears that record, stores the unblocked rating in allowedRatings so later checks skip it, and
 * reports the content as allowed. The constructor subscribes to the system broadcasts for
 * blocked-ratings and parental-controls changes, and keeps both subscriptions in one
 * CompositeDisposable.
 */
package app.tvinput;

import android.content.Context;
import android.content.IntentFilter;
import android.media.tv.TvContentRating;
import android.media.tv.TvInputManager;
import android.os.Build;

import com.google.common.collect.ImmutableList;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.internal.functions.Functions;

import java.util.HashSet;

import app.broadcast.BroadcastObservable;
import app.rx.LoggingErrorConsumerFactory;
import app.task.TaskRunnable;
import tvinput.BasePlayerSession;
import app.tvplayer.ContentUnblockListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ContentRatingChecker implements ContentUnblockListener {

    public static final Logger LOGGER = LoggerFactory.getLogger("ContentChecker");
    /**
     * Holds TvContentRating.UNRATED on API 24 and later and is empty below that, so code that
     * iterates it does nothing on older devices.
     */
    public static final ImmutableList<TvContentRating> UNRATED_SET;

    static {
        // TvContentRating.UNRATED exists since API 24
        if (Build.VERSION.SDK_INT >= 24) {
            UNRATED_SET = ImmutableList.of(TvContentRating.UNRATED);
        } else {
            UNRATED_SET = ImmutableList.of();
        }
    }

    public final TvInputManager tvInputManager;
    /**
     * Ratings the viewer has unblocked: checkRatings skips them, unblockRating adds to them, and
     * onUnblockContent called with null clears them.
     */
    public final HashSet<TvContentRating> allowedRatings = new HashSet<>();

    public final TaskRunnable onBlocked;
    public final BasePlayerSession host;

    public final CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Rating behind the current block, or null when content is allowed; while this is set,
     * unblockRating ignores requests that name a different rating.
     */
    public TvContentRating blockedRating;

    public ContentRatingChecker(Context context, BasePlayerSession host, ContentBlockedTask onBlocked) {

        this.host = host;
        this.onBlocked = onBlocked;
        tvInputManager = (TvInputManager) context.getSystemService(Context.TV_INPUT_SERVICE);

        // Observe system ratings and parental control settings changes.
        subscriptions.add(
            Observable.create(new BroadcastObservable(context, new IntentFilter("android.media.tv.action.BLOCKED_RATINGS_CHANGED"))).subscribe(
                new RatingsChangedConsumer(this, 0),
                LoggingErrorConsumerFactory.create(
                    LOGGER,
                    "Broadcast listener for ratings",
                    null
                ),
                Functions.EMPTY_ACTION
            )
        );

        subscriptions.add(
            Observable.create(new BroadcastObservable(context, new IntentFilter("android.media.tv.action.PARENTAL_CONTROLS_ENABLED_CHANGED"))).subscribe(
                new RatingsChangedConsumer(this, 1),
                LoggingErrorConsumerFactory.create(
                    LOGGER,
                    "Broadcast listener for parental",
                    null
                ),
                Functions.EMPTY_ACTION
            )
        );
    }

    @Override
    public final void onUnblockContent(TvContentRating unblockedRating) {
        // A null rating drops every stored allowance before the block is lifted, so the next
        // checkRatings applies all system blocks again.
        if (unblockedRating == null) {
            allowedRatings.clear();
        }

        unblockRating(unblockedRating);
    }

    public final void checkRatings(ImmutableList<TvContentRating> ratings) {

        //
        // First of all let's analyze what parental control state we have.
        //

        TvContentRating blocked;

        // Turning parental controls off keeps allowedRatings, so the allowances still apply if
        // controls are switched back on.
        if (!tvInputManager.isParentalControlsEnabled()) {
            // parental control off => unblock all and skip all checks.
            unblockRating(null);
            return;
        }

        // parental control on
        {
            TvContentRating topBlocked = null;

            for (TvContentRating nextRating : ratings) {
                // The last matching rating wins: for ratings [A, B, C] with A and C blocked and
                // neither allowed, blocked becomes C. An empty list leaves it null, which lifts
                // any block.
                if (tvInputManager.isRatingBlocked(nextRating)
                    && !allowedRatings.contains(nextRating)) {

                    topBlocked = nextRating;
                }
            }
            blocked = topBlocked;
        }

        //
        // Then analyze wanted and desired parental control state.
        //
        if (blocked == null) {
            // we are not blocked now anyway. Nothing to do here.
            unblockRating(null);
            return;
        }

        // apply parental rating block.

        blockedRating = blocked;

        String flattenedRatings = blocked.flattenToString();
        LOGGER.debug("Blocking content due rating: {}", flattenedRatings);
        onBlocked.run();
        ((BasePlayerSession) host).tvSession.notifyContentBlocked(blocked);
    }

    public final void unblockRating(TvContentRating unblockedRating) {
        if (unblockedRating != null && blockedRating != null && !unblockedRating.equals(blockedRating)) {
            // request to unblock some other rating which is not the one we want. Ignore.
            return;
        }

        // Reached for null, for any rating while nothing is blocked, or for the blocked rating
        // itself: with blockedRating X, unblocking X clears the block and adds X to
        // allowedRatings.
        blockedRating = null;
        if (unblockedRating != null) {
            allowedRatings.add(unblockedRating);
        }

        LOGGER.debug("Unblocking content with rating: {}", unblockedRating);
        ((BasePlayerSession) host).tvSession.notifyContentAllowed();
    }
}
