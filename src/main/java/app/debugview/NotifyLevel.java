/*
 * Three notification thresholds whose ordinals, 0 to 2, gate toasts.
 */
package app.debugview;

public enum NotifyLevel {
    HIDE, IMPORTANT, ALWAYS
}
