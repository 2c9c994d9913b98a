/*
 * Five states a task can report, in this declaration order, which ordinal() and compareTo follow.
 */
package app.playback2;

public enum TaskState {
        IDLE,
        STARTED,
        COMPLETED,
        CANCELED,
        ERROR
    }
