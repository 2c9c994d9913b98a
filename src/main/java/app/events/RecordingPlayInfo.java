package app.events;

/**
 * Abstract description of a played recording. RecordingPlay compares against any subclass.
 */
public abstract class RecordingPlayInfo {

    public abstract String channelTitle();

    public abstract long durationSec();

    public abstract String programTitle();

    public abstract long recordingAgeSec();

    public abstract int type();

    /** Same as channelTitle(). */
    public final String getTitle() {
        return channelTitle();
    }

    /** Same as programTitle(). */
    public final String getPath() {
        return programTitle();
    }

    /** Same as type(). */
    public final int getCount() {
        return type();
    }

    /** Same as durationSec(). */
    public final long getDuration() {
        return durationSec();
    }

    /** Same as recordingAgeSec(). */
    public final long getRecordingAge() {
        return recordingAgeSec();
    }
}
