package epg;

import sb.g0_2;

public final class FileExtensions {
	/**
	 * Entries are lowercase and carry no leading dot.
	 */
	public static final g0_2<String> IMAGE_EXTENSIONS = g0_2.Z(
			"png", "jpg", "jpeg", "bmp", "gif");
	
	public static final g0_2<String> INDEX_EXTENSIONS = g0_2.Y("ndx", "pdt");
	
	public static final g0_2<String> XML_EXTENSIONS = g0_2.Y("xml", "xmltv");
	
	public static final g0_2<String> ALL_EXTENSIONS;
	
	static {
		// Builds the union of the three sets in order: images, then index files, then XML.
		g0_2.a_2<String> builder = new g0_2.a_2<>();
		builder.g(IMAGE_EXTENSIONS);
		builder.g(INDEX_EXTENSIONS);
		builder.g(XML_EXTENSIONS);
		ALL_EXTENSIONS = builder.h();
	}
}
