/*
 * Offers a URI to every filter in a shared copy-on-write list and reports acceptance if at least
 * one filter accepted it; an empty list yields false.
 */
package app.tvplayer;

import android.net.Uri;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CompositeUriFilter implements UriFilter {

    public final List<UriFilter> filters;

    public CompositeUriFilter(CopyOnWriteArrayList<UriFilter> filters) {
        this.filters = filters;
    }

    @Override
    public boolean accept(Uri uri) {
        // use this stupid schema to ensure all filters will be called.
        boolean isAccepted = false;
        for (UriFilter filter : filters) {
            isAccepted |= filter.accept(uri);
        }

        return isAccepted;
    }
}
