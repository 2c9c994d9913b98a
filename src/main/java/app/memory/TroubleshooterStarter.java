package app.memory;

import app.tvinput.di.AppComponentApi;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Installs the component's MemoryTroubleshooter as the default uncaught exception handler once
 * memory troubleshooting is enabled. The handler in place before is kept as its delegate, and an
 * installed troubleshooter is not installed twice.
 */
public final class TroubleshooterStarter implements Consumer {

    public final AppComponentApi appComponent;

    public TroubleshooterStarter(AppComponentApi appComponent) {
        this.appComponent = appComponent;
    }

    @Override
    public void accept(Object enabled) {
        MemoryTroubleshooter troubleshooter = appComponent.getMemoryTroubleshooter();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current == troubleshooter) {
            return;
        }
        troubleshooter.previousHandler = current;
        Thread.setDefaultUncaughtExceptionHandler(troubleshooter);
        MemoryTroubleshooter.LOG.debug("Memory troubleshooting is enabled");
    }
}
