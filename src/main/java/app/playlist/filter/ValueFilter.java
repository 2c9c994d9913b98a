/*
 * Serves as a Guava predicate for Iterables.filter, where apply returning true keeps an input and
 * false drops it. UserAttributesStore.remove and put pass kinds 0 and 1, so the copied attribute
 * map keeps every entry except the one under the given key.
 */
package app.playlist.filter;

import by.rennelor.iptv4atv.ui.setup.PlaylistGroupsFragment;

import com.google.common.base.Predicate;

import genres.GroupExclusionChange;
import genres.GroupIndex;

import java.util.Map;

import org.slf4j.Logger;

// Rejects inputs equal to the given value; kind selects whether the input is a map entry (by key) or a string.
public final class ValueFilter implements Predicate {
    public final int kind;
    public final String value;

    public ValueFilter(String value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final boolean apply(Object obj) {
        boolean result;
        int k = this.kind;
        String s = this.value;
        switch (k) {
            case 0:
                // The stored value is the receiver, so an entry with a null key is kept. With
                // value "a", entry a=1 gives true here, apply returns false, and the entry is
                // dropped.
                result = s.equals(((Map.Entry) obj).getKey());
                break;
            case 1:
                result = s.equals(((Map.Entry) obj).getKey());
                break;
            case 2:
                Map.Entry entry = (Map.Entry) obj;
                GroupExclusionChange entry2 = GroupIndex.EMPTY;
                result = ((String) entry.getKey()).equals(s);
                break;
            case 3:
                String t = (String) obj;
                Logger logger = PlaylistGroupsFragment.LOG;
                result = t.equals(s);
                break;
            default:
                String t2 = (String) obj;
                Logger logger2 = PlaylistGroupsFragment.LOG;
                result = t2.equals(s);
                break;
        }
        return !result;
    }
}
