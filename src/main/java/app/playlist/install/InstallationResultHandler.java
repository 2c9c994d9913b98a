/*
 * Consumes ChannelStats for an InstallingDirector, using its changeEvents relay or its logger; in
 * both cases the input is cast to ChannelStats.
 */
package app.playlist.install;

import io.reactivex.rxjava3.functions.Consumer;

import com.jakewharton.rxrelay3.PublishRelay;

import v3.ChangeEvent;

// kind 0 publishes change events for the installation stats, any other kind logs them
public final class InstallationResultHandler implements Consumer {
    public final int kind;
    public final InstallingDirector director;

    public InstallationResultHandler(InstallingDirector director, int kind) {
        this.kind = kind;
        this.director = director;
    }

    @Override
    public final void accept(Object obj) {
        int k = this.kind;
        InstallingDirector director = this.director;
        switch (k) {
            case 0:
                {
                    ChannelStats stats = (ChannelStats) obj;
                    PublishRelay<Object> changeEvents = director.changeEvents;
                    // Only added, removed and updated counts mark a change, and unchanged ones are
                    // ignored. For channels 0, 0, 0 and programs 3, 0, 1, only PROGRAMS_CHANGED is
                    // sent; when both groups change, both events go out, channels first.
                    if (stats.channelsAdded() + stats.channelsRemoved() + stats.channelsUpdated() > 0) {
                        changeEvents.accept(ChangeEvent.CHANNELS_CHANGED);
                    }
                    if (stats.programsAdded() + stats.programsRemoved() + stats.programsUpdated() > 0) {
                        changeEvents.accept(ChangeEvent.PROGRAMS_CHANGED);
                    }
                    return;
                }
            default:
                {
                    ChannelStats stats = (ChannelStats) obj;
                    // The stats print through their toString, so every count appears in the log
                    // line.
                    director.logger.debug("Playlist installation result: {}", stats);
                    return;
                }
        }
    }
}
