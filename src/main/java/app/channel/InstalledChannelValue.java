/*
 * Immutable value form of InstalledChannel: the constructor sets all eight fields once, the
 * getters return them, and toString, equals and hashCode each cover all eight. title and groups
 * must be non-null, while the other reference fields may be null and are compared null-safely.
 */
package app.channel;

import app.iptv.playlist.ChannelModel;
import app.tvcontent.Catchup;

import android.net.Uri;

import java.util.Objects;

import com.google.common.collect.ImmutableList;

public final class InstalledChannelValue extends InstalledChannel {

    public final long channelId;
    public final boolean isNew;
    public final Integer logoHash;
    public final String title;
    public final ChannelModel.TvgInfo tvg;
    public final Catchup catchup;
    public final ImmutableList<String> groups;
    public final Uri logoUri;


    public InstalledChannelValue(long channelId, boolean isNew, Integer logoHash, String title,
                                 ChannelModel.TvgInfo tvg, Catchup catchup,
                                 ImmutableList<String> groups, Uri logoUri) {
        this.channelId = channelId;
        this.isNew = isNew;
        this.logoHash = logoHash;
        // A null title or groups throws NullPointerException here with the given message, so
        // equals and hashCode can call title and groups without null checks.
        this.title = Objects.requireNonNull(title, "Null title");
        this.tvg = tvg;
        this.catchup = catchup;
        this.groups = Objects.requireNonNull(groups, "Null groups");
        this.logoUri = logoUri;
    }

    @Override
    public final long getChannelId() {
        return channelId;
    }

    @Override
    public final boolean isNew() {
        return isNew;
    }

    
    @Override
    public final Integer getLogoHash() {
        return logoHash;
    }

    @Override
    public final String getTitle() {
        return title;
    }

    @Override
    public final ChannelModel.TvgInfo getTvg() {
        return tvg;
    }

    
    @Override
    public final Catchup getCatchup() {
        return catchup;
    }

    @Override
    public final ImmutableList<String> getGroups() {
        return groups;
    }

    
    @Override
    public final Uri getLogoUri() {
        return logoUri;
    }

    @Override
    public final String toString() {
        // Prints channelId under the label "id", and null fields print as "null".
        return "InstalledChannel{"
                + "id=" + channelId + ", "
                + "isNew=" + isNew + ", "
                + "logoHash=" + logoHash + ", "
                + "title=" + title + ", "
                + "tvg=" + tvg + ", "
                + "catchup=" + catchup + ", "
                + "groups=" + groups + ", "
                + "logoUri=" + logoUri
                + "}";
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any InstalledChannel counts, not only this class, because the other side is read through
        // its getters; two objects are equal when all eight values agree.
        if (o instanceof InstalledChannel) {
            InstalledChannel that = (InstalledChannel) o;
            // Primitives compare with ==. Nullable fields match when both are null or equals
            // holds, while title and groups use equals directly since the constructor forbids null
            // for them.
            return (this.channelId == that.getChannelId())
                    && (this.isNew == that.isNew())
                    && ((this.logoHash == null) ? (that.getLogoHash() == null) : this.logoHash.equals(that.getLogoHash()))
                    && this.title.equals(that.getTitle())
                    && ((this.tvg == null) ? (that.getTvg() == null) : this.tvg.equals(that.getTvg()))
                    && ((this.catchup == null) ? (that.getCatchup() == null) : this.catchup.equals(that.getCatchup()))
                    && this.groups.equals(that.getGroups())
                    && ((this.logoUri == null) ? (that.getLogoUri() == null) : this.logoUri.equals(that.getLogoUri()));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each field is folded in by multiplying the running value by 1000003 and XORing in the
        // field's hash, so the field order changes the result.
        int h$ = 1;
        h$ *= 1000003;
        // Folds the high 32 bits of the long into the low ones, the same formula Long.hashCode
        // uses.
        h$ ^= (int) ((channelId >>> 32) ^ channelId);
        h$ *= 1000003;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        h$ ^= isNew ? 1231 : 1237;
        h$ *= 1000003;
        // A null nullable field adds 0 after the multiply.
        h$ ^= (logoHash == null) ? 0 : logoHash.hashCode();
        h$ *= 1000003;
        h$ ^= title.hashCode();
        h$ *= 1000003;
        h$ ^= (tvg == null) ? 0 : tvg.hashCode();
        h$ *= 1000003;
        h$ ^= (catchup == null) ? 0 : catchup.hashCode();
        h$ *= 1000003;
        h$ ^= groups.hashCode();
        h$ *= 1000003;
        h$ ^= (logoUri == null) ? 0 : logoUri.hashCode();
        return h$;
    }
}
