/*
 * Dagger factory selecting one of three kinds of product: a new PublishRelay, the Jetpack Security
 * master key alias, or a logger from SessionLoggerFactory. The untyped dependency is cast per
 * case, so it must be a MiscModule for selectors 0 and 1 and a SessionLoggerFactory otherwise; a
 * wrong type throws ClassCastException.
 */
package app.provider;

import java.io.IOException;
import java.security.GeneralSecurityException;

import app.component.SessionLoggerFactory;
import app.modules.MiscModule;
import com.jakewharton.rxrelay3.PublishRelay;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import androidx.security.crypto.MasterKeys;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MiscProvider implements Factory {

    public final int selector;
    public final Object dependency;

    public MiscProvider(Object dependency, int selector) {
        this.selector = selector;
        this.dependency = dependency;
    }

    @Override
    public Object get() {
        switch (selector) {

            case 0: {
                ((MiscModule) dependency).getClass();
                // Each get() returns a new relay, so separate calls share no events.
                return PublishRelay.create();
            }

            case 1: {
                ((MiscModule) dependency).getClass();
                String key;
                try {
                    // Both checked exceptions are caught and rethrown unchecked, since get()
                    // declares no checked exceptions.
                    key = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
                } catch (GeneralSecurityException | IOException e) {
                    // Fail when the master key cannot be created.
                    LoggerFactory.getLogger("SecurityModule").error("Failed to create m.k.a.");
                    throw new IllegalStateException("Failed to create m.k.a.", e);
                }

                // MasterKeys.getOrCreate returns the key's alias string, creating the AES-256-GCM
                // key in the Android Keystore on first use.
                Preconditions.checkNotNullFromProvides(key);
                return key;
            }

            case 2:
                // Selector 2 and any other value reach the same createLogger call through
                // getLogger.
                return getLogger();
            default:
                return getLogger();
        }
    }

    public Logger getLogger() {
        switch (selector) {
            case 2: {
                final Logger logger = ((SessionLoggerFactory) dependency).createLogger();
                Preconditions.checkNotNullFromProvides(logger);
                return logger;
            }
            default: {
                final Logger logger = ((SessionLoggerFactory) dependency).createLogger();
                Preconditions.checkNotNullFromProvides(logger);
                return logger;
            }
        }
    }
}
