/*
 * Abstract accessors for a RecordingBase, a duration in milliseconds, a Bookmark start state and a
 * TuningInfo session.
 */
package app.catchup;

import tuning.TuningInfo;

import app.tvcontent.Bookmark;
import app.tvcontent.RecordingBase;

public abstract class RecordingParams {
    public abstract RecordingBase getStatusKey();
    public abstract long getDurationMillis();
    public abstract Bookmark getStartState();
    public abstract TuningInfo getSession();
}
