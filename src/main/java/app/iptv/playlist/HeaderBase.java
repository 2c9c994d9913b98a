package app.iptv.playlist;

import android.net.Uri;
import com.google.common.collect.ImmutableList;

public abstract class HeaderBase {

    /**
     * Returns a Header.Builder made from this header.
     */
    public abstract Header.Builder toBuilder();

    /** EPG source URIs given in the playlist header. */
    public abstract ImmutableList<Uri> tvgUris();
}
