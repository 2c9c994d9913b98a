/*
 * Lets URI filters be added to and removed from a registry.
 */
package app.tvplayer;

public interface TuneListenerRegistry {
    void addFilter(UriFilter listener);

    void removeFilter(UriFilter listener);
}
