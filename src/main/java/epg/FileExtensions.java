/*
 * Groups lowercase file extensions, without dots, by kind (images, index files and XML files) and
 * adds a set that is their union.
 */
package epg;

import com.google.common.collect.ImmutableSet;

public final class FileExtensions {
	public static final ImmutableSet<String> IMAGE_EXTENSIONS = ImmutableSet.of(
			"png", "jpg", "jpeg", "bmp", "gif");
	
	public static final ImmutableSet<String> INDEX_EXTENSIONS = ImmutableSet.of("ndx", "pdt");
	
	public static final ImmutableSet<String> XML_EXTENSIONS = ImmutableSet.of("xml", "xmltv");
	
	public static final ImmutableSet<String> ALL_EXTENSIONS;
	
	static {
		// The union keeps the image, then index, then XML order, and a repeated extension would
		// appear only once.
		ImmutableSet.Builder<String> builder = new ImmutableSet.Builder<>();
		builder.addAll(IMAGE_EXTENSIONS);
		builder.addAll(INDEX_EXTENSIONS);
		builder.addAll(XML_EXTENSIONS);
		ALL_EXTENSIONS = builder.build();
	}
}
