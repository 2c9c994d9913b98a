/*
 * Tallies user actions for the current process only. subscribe keeps the UserActionBase events and
 * passes each to count, which adds one under its "category/action" key. Nothing is written to
 * storage.
 */
package localstats;

import analytics.EventSubscriber;
import analytics.EventsHelper;

import app.events.UserActionBase;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Counts the user actions of this process by "category/action", in memory only.
 */
public final class UsageStatsCollector implements EventSubscriber {

    public final Map<String, Long> counts = new ConcurrentHashMap<>();

    @Override
    public final <T> void subscribe(Observable<T> events) {
        events.filter(EventsHelper.isInstance(UserActionBase.class))
                .subscribe(this::count, EventsHelper.ERROR_HANDLER, Functions.EMPTY_ACTION);
    }

    final void count(Object event) {
        UserActionBase action = (UserActionBase) event;
        // merge stores 1 for a new key, or adds 1 to the existing count atomically for that key.
        counts.merge(action.getCategory() + "/" + action.getAction(), 1L, Long::sum);
    }
}
