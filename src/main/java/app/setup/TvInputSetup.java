package app.setup;

import android.os.Parcelable;

/**
 * Describes a setup request for one TV input and can be passed through a Parcel.
 */
public abstract class TvInputSetup implements Parcelable {

    /**
     * {@code true} if setup was started by {@link TvInputService}.
     */
    public abstract boolean isFromTvInputService();

    /**
     * {@code true} if setup is started for initial input configuration.
     */
    public abstract boolean isInitialSetup();

    /**
     * The input ID of TV Input Service of this input.
     */
    public abstract String getInputId();
}
