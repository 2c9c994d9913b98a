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
}
