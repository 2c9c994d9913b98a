package app.tvcontent;

import android.media.tv.TvContentRating;
import android.net.Uri;

import app.media.TimeWindow;

import com.google.common.collect.ImmutableList;

/**
 * A preview program as a plain value: the program fields with the preview program's content id,
 * version, duration, search flag, weight, artwork uris and review rating style. The one value
 * class is ProgramValue.
 */
public abstract class PreviewProgram implements TimeWindow {

	public abstract long getId();

	public abstract long getChannelId();

	public abstract String getTitle();

	public abstract String getShortDescription();

	public abstract String getLongDescription();

	public abstract ImmutableList<TvContentRating> getContentRatings();

	public abstract ImmutableList<String> getCanonicalGenres();

	public abstract String getContentId();

	public abstract int getVersionNumber();

	public abstract long getDurationMillis();

	public abstract boolean isSearchable();

	public abstract int getWeight();

	public abstract Uri getPosterArtUri();

	public abstract Uri getThumbnailUri();

	public abstract int getReviewRatingStyle();
}
