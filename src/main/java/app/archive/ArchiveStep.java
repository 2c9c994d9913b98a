/*
 * Acts as an RxJava Function whose behaviour is chosen by kind, with context and input holding the
 * objects that branch casts them to. Kind 0 turns a StreamDescriptor into a Single that writes the
 * stream as one zip entry through an ArchiveWriter.Packer, unless the packer was cancelled. Any
 * other kind turns a Bookmark into a RecordingBase whose expiry comes from a Catchup's day count.
 */
package app.archive;

import app.analytics3.SwitchFunction;
import checks.Assertions;
import app.dispatch2.CallbackDispatcher;
import app.files.StreamDescriptor;
import io.reactivex.rxjava3.functions.Function;
import org.apache.commons.io.FileUtils;
import io.reactivex.rxjava3.core.Single;
import recordings.RecordingTasksProducer;
import app.tvcontent.Bookmark;
import app.tvcontent.Catchup;
import app.tvcontent.ProgramFullValue;
import app.tvcontent.RecordingBase;
import android.util.Pair;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ArchiveStep implements Function {
    public final int kind;
    public final Object context;
    public final Object input;
    public final long delayMillis;

    /**
     * kind is fixed for the object's life, and context and input must match the types the chosen
     * branch casts them to, or apply throws ClassCastException.
     */
    public ArchiveStep(Object context, Object input, long delayMillis, int kind) {
        this.kind = kind;
        this.context = context;
        this.input = input;
        this.delayMillis = delayMillis;
    }

    @Override
    public final Object apply(Object object) {
        int kind = this.kind;
        Object input = this.input;
        Object context = this.context;
        switch (kind) {
            case 0: {
                ArchiveWriter.Packer packer = (ArchiveWriter.Packer) context;
                File file = (File) input;
                long delayMillis = this.delayMillis;
                StreamDescriptor streamDescriptor = (StreamDescriptor) object;
                Single result;
                // A cancelled packer short-circuits to a Pair of null and TRUE without touching
                // the entry's stream, so nothing more is written to the archive.
                if (packer.cancelled.get()) {
                    Boolean cancelled = Boolean.TRUE;
                    result = Single.just(new Pair<>(null, cancelled));
                } else {
                    Object[] logArgs = new Object[]{streamDescriptor.getName(), FileUtils.byteCountToDisplaySize(streamDescriptor.getSize()), file};
                    ArchiveWriter.logger.debug("Packing {} (size: {}) from {}", logArgs);
                    String name = streamDescriptor.getName();
                    Single stream = streamDescriptor.getStream();
                    // delayMillis is passed as EntryWriter's limit, the byte count after which the
                    // entry is truncated; a value of zero or less disables truncation.
                    EntryWriter entryWriter = new EntryWriter(name, streamDescriptor, packer, delayMillis);
                    // Nothing is written until the returned Single is subscribed; the packer's
                    // cancel flag is handed to the success callback.
                    Single written = stream.map(entryWriter);
                    AtomicBoolean atomicBoolean = packer.cancelled;
                    Objects.requireNonNull(atomicBoolean);
                    CallbackDispatcher dispatcher = new CallbackDispatcher(atomicBoolean, 8);
                    Single observed = written.doOnSuccess(dispatcher);
                    SwitchFunction switchFunction = new SwitchFunction(streamDescriptor, 2);
                    result = observed.map(switchFunction);
                }
                return result;
            }
            default: {
                RecordingTasksProducer recordingTasksProducer = (RecordingTasksProducer) context;
                Catchup catchup = (Catchup) input;
                Bookmark program = (Bookmark) object;
                ProgramFullValue recording = (ProgramFullValue) program;
                long startTimeUtcMillis = recording.startTimeUtcMillis;
                // getDays must not be -1. Expiry is start plus that many whole days; for example,
                // a start of 1,000 ms and 7 days give 604,800,000 + 1,000 = 604,801,000.
                int recordingDuration = catchup.getDays();
                Assertions.checkArgument(recordingDuration != -1);
                long recordingExpireAt = TimeUnit.DAYS.toMillis(recordingDuration) + startTimeUtcMillis;
                // addedAutoMillis gets delayMillis only while the producer is enabled, and -1
                // otherwise.
                long delay = recordingTasksProducer.enabled ? this.delayMillis : -1L;
                String[] projection = RecordingBase.COLUMNS;
                // The builder is only reached when isHighDefinition is false; otherwise require is
                // given the prohibition message.
                Assertions.require("Recording of the program is prohibited", !recording.isHighDefinition);
                RecordingBase.Builder builder = new RecordingBase.Builder(program);
                // id -1 and flag 0 are set explicitly instead of being taken from the program, and
                // inputId comes from the producer's channelId.
                builder.id = -1L;
                builder.internalProviderFlag3 = 0;
                builder.inputId = recordingTasksProducer.channelId;
                builder.expireTimeUtcMillis = recordingExpireAt;
                builder.addedAutoMillis = delay;
                return (RecordingBase) builder.build();
            }
        }
    }
}
