/*
 * Declares three report levels in the order ALL, IMPORTANT, ERRORS, whose ordinals run 0 to 2.
 */
package app.debugview;

public enum ReportLevel {
    ALL,
    IMPORTANT,
    ERRORS,
}
