package app.epg.tasks;

import app.epg.pipeline.RxStepMapper;
import app.files.StreamDescriptor;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableConverter;
import io.reactivex.rxjava3.functions.Function;

import org.slf4j.Logger;

/**
 * Kind 1 reads EPG files of unknown type as XMLTV, one after another. Such a file may well be
 * something else, so a file that fails is logged and skipped instead of failing the whole source.
 */
public final class EpgTaskLoggers implements ObservableConverter, Function {

    public final Logger logger;
    public final int kind;

    public EpgTaskLoggers(Logger logger, int kind) {
        this.logger = logger;
        this.kind = kind;
    }

    @Override
    public Flowable apply(Observable upstream) {
        return upstream.toFlowable(BackpressureStrategy.BUFFER).concatMap(this);
    }

    @Override
    public Object apply(Object o) {
        StreamDescriptor descriptor = (StreamDescriptor) o;
        logger.debug("Trying {} as XMLTV", descriptor.getName());
        return ((Flowable) new RxStepMapper(1).apply(descriptor)).onErrorResumeNext(error -> {
            logger.warn("Skip {}: not read as XMLTV.\n", descriptor.getName(), error);
            return Flowable.empty();
        });
    }
}
