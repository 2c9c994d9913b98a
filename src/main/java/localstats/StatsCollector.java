package localstats;

import android.content.Context;
import android.content.SharedPreferences;

import analytics.EventSubscriber;
import analytics.EventsHelper;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;

/**
 * Keeps local statistics of one kind of event on the device: how many were seen and when the last
 * one came, in the "local_stats" preferences under "NAME.count" and "NAME.last".
 */
public abstract class StatsCollector implements EventSubscriber {

    public static final String PREFS_NAME = "local_stats";

    public final SharedPreferences prefs;
    public final Class<?> eventClass;
    public final String name;

    protected StatsCollector(Context context, Class<?> eventClass, String name) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.eventClass = eventClass;
        this.name = name;
    }

    @Override
    public final <T> void subscribe(Observable<T> events) {
        events.filter(EventsHelper.isInstance(eventClass))
                .subscribe(this::count, EventsHelper.ERROR_HANDLER, Functions.EMPTY_ACTION);
    }

    public final long getCount() {
        return prefs.getLong(name + ".count", 0L);
    }

    final void count(Object event) {
        prefs.edit()
                .putLong(name + ".count", getCount() + 1L)
                .putLong(name + ".last", System.currentTimeMillis())
                .apply();
    }
}
