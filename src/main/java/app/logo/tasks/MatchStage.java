package app.logo.tasks;

import app.appcheck.DispatchAdapter;
import app.channel.ChannelMatcher;
import app.files.StreamDescriptor;
import app.match.MatchSource;
import app.playlist.install.ProcessingFunction;

import epg.FileExtensions;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableConverter;
import io.reactivex.rxjava3.functions.Predicate;

import org.apache.commons.io.FilenameUtils;

/**
 * Kind 0 turns the files of an EPG source into logo requests: the image files are named after
 * their channel, so each one is matched by name (ProcessingFunction 13 cleans the name) to the
 * installed channels, and every match becomes a request to set that channel's logo from the file's
 * stream (ProcessingFunction 14).
 */
public final class MatchStage implements ObservableConverter, Predicate {

    public final ChannelMatcher channelMatcher;
    public final int kind;

    public MatchStage(ChannelMatcher channelMatcher, int kind) {
        this.channelMatcher = channelMatcher;
        this.kind = kind;
    }

    @Override
    public Flowable apply(Observable upstream) {
        return upstream.toFlowable(BackpressureStrategy.BUFFER)
                .filter(this)
                .map(new ProcessingFunction(13))
                .compose(new DispatchAdapter(3, channelMatcher, new MatchSource(5)))
                .flatMapSingle(new ProcessingFunction(14));
    }

    /** Only image files carry logos; the extension decides, in any case. */
    @Override
    public boolean test(Object o) {
        String extension = FilenameUtils.getExtension(((StreamDescriptor) o).getName());
        return FileExtensions.IMAGE_EXTENSIONS.contains(extension.toLowerCase());
    }
}
