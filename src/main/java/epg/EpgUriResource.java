/*
 * Carries lists of EPG sources through an Android Bundle. writeToBundle stores EpgResource<Uri>
 * entries under a key as parcelable entries, and readFromBundle turns them back into EpgResource
 * values in the same order.
 */
package epg;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import com.google.common.collect.ImmutableList;
import java.util.ArrayList;
import java.util.List;

public abstract class EpgUriResource implements Parcelable {
	public abstract Uri getUri();
	
	public abstract EpgSettingsBase getSettings();
	
	public static ImmutableList readFromBundle(Bundle bundle, String key) {
		ArrayList<EpgUriResource> entries = bundle.getParcelableArrayList(key);
		
		// An absent key gives null rather than an empty list, and a null list passed to
		// writeToBundle writes nothing, so reading it back also gives null.
		if (entries != null) {
			ImmutableList.Builder list =
					ImmutableList.builderWithExpectedSize(entries.size());
			
			for (EpgUriResource entry : entries) {
				list.add(EpgResource.create(entry.getUri(), entry.getSettings()));
			}
			
			return list.build();
		}
		
		return null;
	}
	
	public static void writeToBundle(Bundle bundle, String key, List<EpgResource<Uri>> entries) {
		if (entries != null) {
			ArrayList<EpgUriResource> list = new ArrayList<>(entries.size());
			
			for (EpgResource<Uri> entry : entries) {
				list.add(new EpgUriResourceParcelable(
						entry.getResource(), entry.getSettings()));
			}
			
			bundle.putParcelableArrayList(key, list);
		}
	}
}
