/*
 * Looks up an XMLTV channel in a lookup table, first by its lowercased id and then by each
 * lowercased display name in turn, and returns an encoded position or -1.
 */
package app.epg.pipeline;

import app.channel.IndexedChannelMatcher;

import java.util.List;

import app.xmltv.LocalizedValue;
import app.xmltv.XmlTvChannel;

public final class ChannelNameMatcher {

    /**
     * An id hit returns the lookup index as is, and a display-name hit returns that index plus
     * one; for example, a name found at index 4 gives 5. When nothing matches, the result stays
     * -1.
     */
    public static int findIndex(IndexedChannelMatcher.HashLookup haystack, XmlTvChannel xmlTvChannel, boolean hashCodeCheck) {

        int foundIndex = -1;

        int get = haystack.indexOf(xmlTvChannel.id().toLowerCase(), hashCodeCheck);
        if (get != -1) {
            // Matched by the ID of the channel.
            foundIndex = 0 + get;
        } else {
            final List<LocalizedValue> idNameList = xmlTvChannel.displayNames();
            for (int i = 0, lDName = idNameList.size(); i != lDName; ++i) {
                get = haystack.indexOf(idNameList.get(i).value().toLowerCase(), hashCodeCheck);
                if (get != -1) {
                    // Matched by one of the display names of the channel.
                    foundIndex = 1 + get;
                    // The first display name that matches wins, and any later names are not looked
                    // up.
                    break;
                }
            }
        }
        return foundIndex;
    }
}
