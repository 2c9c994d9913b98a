package app.events;

import app.tvcontent.ChannelPreviewsView;
import app.tvcontent.Preview;

/**
 * Abstract holder of a Preview and a ChannelPreviewsView, returned by getSignIn and getAuthChange.
 */
public abstract class SessionSnapshot {

    public abstract Preview getSignIn();

    public abstract ChannelPreviewsView getAuthChange();

}
