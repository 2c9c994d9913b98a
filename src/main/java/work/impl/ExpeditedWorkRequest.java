/*
 * A WorkRequestBase subclass that adds no fields or behavior of its own.
 */
package work.impl;

public final class ExpeditedWorkRequest extends WorkRequestBase {
}
