/*
 * Dagger factory building one of three services from three dependency Providers chosen by
 * selector: FcmManager, TuneTable, or NotificationsController for any other value. Each get()
 * resolves the providers in the order first, second, third and casts them to the types the chosen
 * constructor needs. The FcmManager built here is the one MultiProvider and TvInputProvider
 * receive as a dependency.
 */
package app.provider;

import android.content.Context;

import app.auth.AuthManager;
import app.memory.TrimLevelSource;
import app.debugview.NotificationsController;
import com.jakewharton.rxrelay3.BehaviorRelay;
import com.jakewharton.rxrelay3.PublishRelay;
import app.settings.UiPrefs;
import app.tvinput.TuneTable;

import by.rennelor.fcm.FcmManager;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

public final class ServiceProvider implements Factory {

    public final Provider firstDependency;
    public final Provider secondDependency;
    public final Provider thirdDependency;

    public final int selector;

    public ServiceProvider(final Provider firstDependency, final Provider secondDependency, final Provider thirdDependency, final int selector) {
        this.selector = selector;
        this.firstDependency = firstDependency;
        this.secondDependency = secondDependency;
        this.thirdDependency = thirdDependency;
    }

    @Override
    public Object get() {
        switch (selector) {

            case 0: {
                // DoubleCheck.lazy wraps the third provider, so it is not resolved until the
                // manager first asks for it, and that first result is then reused.
                return new FcmManager(
                        (Context) firstDependency.get(),
                        (AuthManager) secondDependency.get(),
                        DoubleCheck.lazy(thirdDependency));
            }

            case 1: {
                // Takes a BehaviorRelay, a trim source and a PublishRelay, the same three kinds of
                // input ProgramsTable receives in TvInputProvider.
                return new TuneTable(
                        (BehaviorRelay) firstDependency.get(),
                        (TrimLevelSource) secondDependency.get(),
                        (PublishRelay) thirdDependency.get());
            }

            default: {
                // The Context, a BehaviorRelay and UiPrefs are resolved fresh for each controller.
                return new NotificationsController(
                        (Context) firstDependency.get(),
                        (BehaviorRelay) secondDependency.get(),
                        (UiPrefs) thirdDependency.get());
            }
        }
    }
}
