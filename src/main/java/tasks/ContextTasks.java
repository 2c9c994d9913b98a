package tasks;

import android.content.Context;
import android.media.tv.TvContract;

import analytics.Analytics;

import app.playlist.install.CleanAllStats;

import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Supplier;

import java.util.concurrent.Callable;

import org.slf4j.Logger;

/**
 * Kind 4 (a Supplier) gives a Single that runs kind 5 when subscribed, so nothing is deleted
 * before the subscriber (the installation lock) is set up. Kind 5 (a Callable) deletes the
 * programs and then the channels of this TV input and returns their counts.
 */
public final class ContextTasks implements Supplier, Callable {

    public final int kind;
    public final Context context;
    public final Logger logger;

    public ContextTasks(int kind, Context context, Logger logger) {
        this.kind = kind;
        this.context = context;
        this.logger = logger;
    }

    @Override
    public Object get() {
        return Single.fromCallable(new ContextTasks(5, context, logger));
    }

    @Override
    public Object call() throws Exception {
        int programs = TvDao.delete(TvContract.Programs.CONTENT_URI, logger);
        int channels = TvDao.delete(TvContract.buildChannelsUriForInput(Analytics.inputId()), logger);
        return new CleanAllStats(channels, programs);
    }
}
