package app.modules;

/**
 * Stateless module of the app graph. MiscProvider only checks that it is there: selector 0 makes
 * the app-wide event relay and selector 1 the master key alias.
 */
public final class MiscModule {
}
