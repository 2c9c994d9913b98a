package app.playlist.install;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The counts of one playlist installation, as reported to the summary screen, analytics and the
 * change events.
 */
public abstract class ChannelStats implements Parcelable, install.InstallStats {

    public abstract int channelsAdded();

    public abstract int channelsUpdated();

    public abstract int channelsUnchanged();

    public abstract int channelsRemoved();

    public abstract int channelsUnsupported();

    public abstract int channelsInvalid();

    public abstract int channelsWithCatchup();

    public abstract int logoAdded();

    public abstract int logoUpdated();

    public abstract int logoUnchanged();

    public abstract int logoIgnored();

    public abstract int logoRemoved();

    public abstract int logoErrors();

    public abstract int programsAdded();

    public abstract int programsUpdated();

    public abstract int programsUnchanged();

    public abstract int programsRemoved();

    public abstract int recordingsRemoved();

    public abstract int previewsRemoved();

    public abstract int channelsHavePrograms();

    // Totals and other names the summary screens read the counts under.

    /** Channels the input holds after the installation: added, updated and unchanged. */
    public final int getChannelsCount() {
        return channelsAdded() + channelsUpdated() + channelsUnchanged();
    }

    public final int channelsCount() {
        return getChannelsCount();
    }

    /** Logos in place after the installation: added, updated and unchanged. */
    public final int getLogoCount() {
        return logoAdded() + logoUpdated() + logoUnchanged();
    }

    /** Programs in place after the installation: added, updated and unchanged. */
    public final int programsCount() {
        return programsAdded() + programsUpdated() + programsUnchanged();
    }

    /** The counts the installation's performance trace reports (PerfStatsCallback). */
    @Override
    public final int getChannelCount() {
        return getChannelsCount();
    }

    @Override
    public final int getChannelsWithPrograms() {
        return channelsHavePrograms();
    }

    @Override
    public final int getChannelsWithLogo() {
        return getLogoCount();
    }

    public final int getNewChannelsCount() {
        return channelsAdded();
    }

    public final int getAddedChannels() {
        return channelsAdded();
    }

    public final int getUpdatedChannels() {
        return channelsUpdated();
    }

    public final int getRemovedChannels() {
        return channelsRemoved();
    }

    public final int getNewPrograms() {
        return programsAdded();
    }

    public final int getUpdatedPrograms() {
        return programsUpdated();
    }

    public final int getUnchangedPrograms() {
        return programsUnchanged();
    }

    // The one-letter names the installation details screen reads: a-h channels, i-n logos,
    // p-s programs, t recordings, u and v the channel and logo totals.

    public final int a() {
        return channelsAdded();
    }

    /** Channels that have programs; chooses the plural form of the programs title. */
    public final int b() {
        return channelsHavePrograms();
    }

    public final int c() {
        return channelsInvalid();
    }

    public final int d() {
        return channelsRemoved();
    }

    public final int e() {
        return channelsUnchanged();
    }

    public final int f() {
        return channelsUnsupported();
    }

    public final int g() {
        return channelsUpdated();
    }

    public final int h() {
        return channelsWithCatchup();
    }

    public final int i() {
        return logoAdded();
    }

    public final int j() {
        return logoErrors();
    }

    public final int k() {
        return logoIgnored();
    }

    public final int l() {
        return logoRemoved();
    }

    public final int m() {
        return logoUnchanged();
    }

    public final int n() {
        return logoUpdated();
    }

    public final int p() {
        return programsAdded();
    }

    public final int q() {
        return programsRemoved();
    }

    public final int r() {
        return programsUnchanged();
    }

    public final int s() {
        return programsUpdated();
    }

    public final int t() {
        return recordingsRemoved();
    }

    public final int u() {
        return getChannelsCount();
    }

    public final int v() {
        return getLogoCount();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Writes the counts in the order of the InstallationStats constructor, which CREATOR reads. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int[] counts = {
                channelsAdded(), channelsUpdated(), channelsUnchanged(), channelsRemoved(),
                channelsUnsupported(), channelsInvalid(), channelsWithCatchup(),
                logoAdded(), logoUpdated(), logoUnchanged(), logoIgnored(), logoRemoved(), logoErrors(),
                programsAdded(), programsUpdated(), programsUnchanged(), programsRemoved(),
                recordingsRemoved(), previewsRemoved(), channelsHavePrograms()
        };
        dest.writeIntArray(counts);
    }

    public static final Parcelable.Creator<ChannelStats> CREATOR = new Parcelable.Creator<ChannelStats>() {
        @Override
        public ChannelStats createFromParcel(Parcel in) {
            int[] c = in.createIntArray();
            return new InstallationStats(c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7], c[8], c[9], c[10],
                    c[11], c[12], c[13], c[14], c[15], c[16], c[17], c[18], c[19]);
        }

        @Override
        public ChannelStats[] newArray(int size) {
            return new ChannelStats[size];
        }
    };
}
