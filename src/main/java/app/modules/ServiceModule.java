package app.modules;

/**
 * Stateless module of the TV input service's graph. ProviderFactory only keeps it: type 0 makes the
 * session error relay and any other type the "TIS" logger.
 */
public final class ServiceModule {
}
