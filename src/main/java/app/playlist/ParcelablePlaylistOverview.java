/*
 * Turns a playlist overview into an Android Parcel and back. writeToParcel writes the fields in a
 * fixed order, and the CREATOR reads them back in that same order into a new immutable instance.
 * Flags travel as 0/1 ints. Lists and sets travel as Parcel lists. The group multiset travels as a
 * count of distinct groups followed by name/count pairs. Any change to the write order must be
 * matched in createFromParcel, or every later field is read from the wrong position.
 */
package app.playlist;

import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Parcel;

import checks.Assertions;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multiset;

/**
 * Adds Parcel support to the immutable PlaylistOverview, and is the concrete type that
 * PlaylistOverview.Builder produces.
 */
public final class ParcelablePlaylistOverview extends PlaylistOverview {

    public ParcelablePlaylistOverview(
        ImmutableList<Uri> epgUris,
        int channelsCount,
        int logoCount,
        boolean hasTimeShift,
        boolean hasCache,
        boolean hasUdp,
        boolean hasRtp,
        ImmutableSet<String> catchups,
        int catchupDaysMax,
        ImmutableList<String> displayNumbersFromTagPreview,
        ImmutableList<String> displayNumbersFromDurationPreview,
        ImmutableMultiset<String> groups) {
        super(epgUris, channelsCount, logoCount, hasTimeShift, hasCache, hasUdp, hasRtp, catchups,
            catchupDaysMax, displayNumbersFromTagPreview, displayNumbersFromDurationPreview, groups);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(getEpgUris());
        dest.writeInt(getChannelsCount());
        dest.writeInt(getLogoCount());
        // Booleans are written as 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(hasTimeShift() ? 1 : 0);
        dest.writeInt(hasCache() ? 1 : 0);
        dest.writeInt(hasUdp() ? 1 : 0);
        dest.writeInt(hasRtp() ? 1 : 0);
        // The set is written as a list. Reading it back with ImmutableSet.copyOf keeps the
        // iteration order.
        dest.writeList(getCatchups().asList());
        dest.writeInt(getCatchupDaysMax());
        dest.writeList(getDisplayNumbersFromTagPreview());
        dest.writeList(getDisplayNumbersFromDurationPreview());
        // Groups go out as the entry count, then element and count for each entry. For example,
        // the multiset {news, news, sport} writes 2, "news", 2, "sport", 1.
        final ImmutableSet<Multiset.Entry<String>> entries = getGroups().entrySet();
        int size = entries.size();
        dest.writeInt(size);
        for (Multiset.Entry<String> entry : entries) {
            dest.writeString(entry.getElement());
            dest.writeInt(entry.getCount());
            size--;
        }
        // size is decremented once per iterated entry. If iteration yields a different number of
        // entries than entrySet().size() reported, the written count would be wrong, so the write
        // throws instead.
        if (size != 0) {
            throw new BadParcelableException("Map size does not match number of entries!");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParcelablePlaylistOverview> CREATOR = new Creator<ParcelablePlaylistOverview>() {
        @SuppressWarnings("unchecked")
        @Override
        public ParcelablePlaylistOverview createFromParcel(Parcel source) {
            // ImmutableList.copyOf throws on null elements, so a parcelled list containing null
            // fails here.
            final ImmutableList<Uri> epgUris = ImmutableList.copyOf(source.readArrayList(Uri.class.getClassLoader()));
            final int channelsCount = source.readInt();
            final int logoCount = source.readInt();
            final boolean hasTimeShift = source.readInt() == 1;
            final boolean hasCache = source.readInt() == 1;
            final boolean hasUdp = source.readInt() == 1;
            final boolean hasRtp = source.readInt() == 1;
            final ImmutableSet<String> catchups = ImmutableSet.copyOf(source.readArrayList(String.class.getClassLoader()));
            final int catchupDaysMax = source.readInt();
            final ImmutableList<String> displayNumbersFromTagPreview = ImmutableList.copyOf(source.readArrayList(String.class.getClassLoader()));
            final ImmutableList<String> displayNumbersFromDurationPreview = ImmutableList.copyOf(source.readArrayList(String.class.getClassLoader()));

            final ImmutableMultiset<String> groups;
            ImmutableMultiset.Builder<String> groupsBuilder = ImmutableMultiset.builder();
            final int expectedSize = source.readInt();
            // The loop reads exactly the count written before the pairs. Zero distinct groups
            // gives an empty multiset.
            for (int i = 0; i < expectedSize; i++) {
                final String group = source.readString();
                Assertions.assertNotNull(group);
                final int count = source.readInt();
                // addCopies adds count occurrences of group. A count of 0 adds nothing, and a
                // negative count makes Guava throw IllegalArgumentException.
                groupsBuilder.addCopies(group, count);
            }
            groups = groupsBuilder.build();

            return new ParcelablePlaylistOverview(
                epgUris,
                channelsCount,
                logoCount,
                hasTimeShift,
                hasCache,
                hasUdp,
                hasRtp,
                catchups,
                catchupDaysMax,
                displayNumbersFromTagPreview,
                displayNumbersFromDurationPreview,
                groups);
        }

        @Override
        public ParcelablePlaylistOverview[] newArray(int size) {
            return new ParcelablePlaylistOverview[size];
        }
    };
}
