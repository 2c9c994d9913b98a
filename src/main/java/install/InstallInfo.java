package install;

import android.net.Uri;

import com.google.common.collect.ImmutableList;

import epg.EpgResource;

/**
 * The parts of a stored playlist installation that the install summary reads: the playlist URI
 * and the EPG resources, to tell whether any of them is a content URI.
 */
public interface InstallInfo {

    Uri getPlaylistUri();

    ImmutableList<EpgResource<Uri>> getEpgResources();
}
