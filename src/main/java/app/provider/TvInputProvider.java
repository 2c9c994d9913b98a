/*
 * Dagger factory that builds objects for billing, memory trimming and the TV programs table. The
 * holder field has two meanings: the five-argument constructor stores a fourth Provider there,
 * while the ConfigHolder constructor stores the holder and fixes the selector at 3. Cases 0 to 2
 * cast holder to Provider, and selector 3 and above cast it to ConfigHolder, so a mismatched
 * constructor and selector throws ClassCastException. Each get() resolves its providers and builds
 * a new object.
 */
package app.provider;

import android.content.Context;

import analytics.AnalyticsHub;
import app.auth.AuthManager;
import billing.BillingManager;
import app.lambdas.IndexedFunction;
import app.memory.TrimLevelSource;
import com.jakewharton.rxrelay3.BehaviorRelay;
import com.jakewharton.rxrelay3.PublishRelay;
import app.sharedconfig.SharedConfig;
import app.tvcontent.BrowsableChannel;
import app.tvinput.ProgramsTable;

import by.rennelor.fcm.FcmManager;
import by.rennelor.iptv4atv.tvinput.service.TvSessionMemoryTrimmer;
import by.rennelor.mem.MemoryTrimWatcher;

import com.squareup.moshi.Moshi;

import javax.inject.Provider;

import dagger.internal.Factory;

import io.reactivex.rxjava3.core.Observable;

public final class TvInputProvider implements Factory {

    /**
     * Either a Provider or a ConfigHolder, depending on which constructor ran.
     */
    public final Object holder;
    public final Provider firstDependency;
    public final Provider secondDependency;
    public final Provider thirdDependency;

    public final int selector;

    public TvInputProvider(final Provider firstDependency, final Provider secondDependency,
            final Provider thirdDependency, final Provider fourthDependency, final int selector) {
        this.selector = selector;
        this.firstDependency = firstDependency;
        this.secondDependency = secondDependency;
        this.thirdDependency = thirdDependency;
        // The fourth Provider is kept untyped in holder and cast back in cases 0 to 2.
        holder = fourthDependency;
    }

    public TvInputProvider(final ConfigHolder holder, final Provider firstDependency,
            final Provider secondDependency, final Provider thirdDependency) {
        // 3 falls to the default branch, which expects the ConfigHolder stored here.
        selector = 3;
        this.holder = holder;
        this.firstDependency = firstDependency;
        this.secondDependency = secondDependency;
        this.thirdDependency = thirdDependency;
    }

    @Override
    public Object get() {
        switch (selector) {
            case 0: {
                final Context context = (Context) firstDependency.get();
                final SharedConfig sharedConfig = (SharedConfig) secondDependency.get();
                final AuthManager authManager = (AuthManager) thirdDependency.get();
                final FcmManager fcmManager = (FcmManager) ((Provider) holder).get();
                // Observes the stored value of the billing subscriptions key, whose default in
                // GeneralProvider is an empty string, and maps each value through
                // IndexedFunction(21) before BillingManager sees it.
                final Observable storedSubscriptions = sharedConfig.observeStored("cfg_billing_subs");
                final IndexedFunction settingsSelector = new IndexedFunction(21);
                final Observable subscriptions = storedSubscriptions.map(settingsSelector);
                return new BillingManager(context, authManager, fcmManager, subscriptions);
            }
            case 1: {
                final TrimLevelSource memoryTrimSource = (TrimLevelSource) firstDependency.get();
                final Context context = (Context) secondDependency.get();
                final SharedConfig sharedConfig = (SharedConfig) thirdDependency.get();
                // Here the Moshi instance comes from holder, while in case 2 it comes from the
                // third provider; dependency order differs per case.
                final Moshi jsonInst = (Moshi) ((Provider) holder).get();
                return new TvSessionMemoryTrimmer(memoryTrimSource, context, sharedConfig, jsonInst);
            }
            case 2: {
                final TrimLevelSource memoryTrimSource = (TrimLevelSource) firstDependency.get();
                final SharedConfig sharedConfig = (SharedConfig) secondDependency.get();
                final Moshi jsonInst = (Moshi) thirdDependency.get();
                // The AnalyticsHub is resolved last, from holder.
                final AnalyticsHub analyticsHub = (AnalyticsHub) ((Provider) holder).get();
                return new MemoryTrimWatcher(memoryTrimSource, sharedConfig, jsonInst, analyticsHub);
            }
            default: {
                final ConfigHolder configHolder = (ConfigHolder) holder;
                final BehaviorRelay configStream = (BehaviorRelay) firstDependency.get();
                final TrimLevelSource memoryTrimSource = (TrimLevelSource) secondDependency.get();
                final PublishRelay eventPublisher = (PublishRelay) thirdDependency.get();
                // Null-checks the holder only after the three providers have been resolved.
                configHolder.getClass();
                return new ProgramsTable<>(
                        configStream,
                        BrowsableChannel.DEFAULT,
                        memoryTrimSource,
                        eventPublisher
                );
            }
        }
    }
}
