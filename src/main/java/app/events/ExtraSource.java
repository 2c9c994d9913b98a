/*
 * Abstract pair of accessors: a String id and an Android Bundle of extras.
 */
package app.events;

import android.os.Bundle;

public abstract class ExtraSource {

    public abstract String getId();

    public abstract Bundle getExtras();
}
