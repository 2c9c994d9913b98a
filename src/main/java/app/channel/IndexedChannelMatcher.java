/*
 * Matches a source value against installed channels through per-channel lists of lowercased-string
 * hashes. The constructor builds one HashLookup per channel, at the same position. For each
 * channel the list holds the logo, the tvg id, the tvg name and the title, where present. match
 * walks every channel, picks the lookup call from the source's kind, and records a MatchedChannel
 * whose rank is the position of the hash that matched.
 */
package app.channel;

import app.epg.pipeline.ChannelNameMatcher;
import app.epg.pipeline.ChannelPrograms;
import app.epg.pipeline.ProgramsBatch;
import app.files.StreamDescriptor;
import app.match.MatchSource;
import app.xmltv.XmlTvChannel;

import it.unimi.dsi.fastutil.ints.AbstractIntList;
import it.unimi.dsi.fastutil.ints.IntList;
import it.unimi.dsi.fastutil.ints.IntLists;
import it.unimi.dsi.fastutil.ints.IntArrayList;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

public final class IndexedChannelMatcher implements ChannelMatcher {

    public final ImmutableList<InstalledChannel> installedChannels;
    public final ImmutableList<HashLookup> indexes;


    public IndexedChannelMatcher(ImmutableList<InstalledChannel> installedChannels, ImmutableList<Long> alwaysMatch) {

        this.installedChannels = installedChannels;

        // Despite its name, this set is filled from alwaysMatch; channels whose id it contains get
        // a FallbackHashIndex with no logo hash.
        var neverMatch = new LongOpenHashSet(alwaysMatch.size());

        
        neverMatch.addAll(alwaysMatch);

        var builder = ImmutableList.<HashLookup>builderWithExpectedSize(installedChannels.size());

        {
            var size = installedChannels.size();

            for (var i = 0; i != size; ++i) {

                var channel = installedChannels.get(i);

                var nonMatching = neverMatch.contains(channel.getChannelId());

                var hashes = new IntArrayList(4);

                {
                    var tvg = channel.getTvg();
                    var logo = (String) null;
                    if (tvg != null) {
                        logo = tvg.logo();
                    }

                    {
                        // The logo hash is used only for channels not in the set and only when a
                        // logo is present; it always goes first in the list.
                        var hasLogo = !nonMatching && !Strings.isNullOrEmpty(logo);

                        if (hasLogo) {
                            hashes.add(logo.toLowerCase().hashCode());
                        }

                        if (tvg != null) {
                            var id = tvg.id();
                            if (!Strings.isNullOrEmpty(id)) {
                                hashes.add(id.toLowerCase().hashCode());
                            }
                        }

                        if (tvg != null) {
                            var name = tvg.name();
                            if (!Strings.isNullOrEmpty(name)) {
                                hashes.add(name.toLowerCase().hashCode());
                            }
                        }

                        // The title hash is always added, so every list has at least one entry.
                        hashes.add(channel.getTitle().toLowerCase().hashCode());

                        IntList primary;

                        // Example: logo "A", tvg id "x", no tvg name, title "T" gives hashes
                        // [h("a"), h("x"), h("t")] and primary [h("x"), h("t")], a view that skips
                        // the logo entry.
                        if (hasLogo) {
                            primary = hashes.subList(1, hashes.size());
                        } else {
                            primary = hashes;
                        }

                        // HashIndex takes the full list as its primary hashes and the list without
                        // the logo as its fallback hashes, so lookups with allowSubstring true can
                        // match on the logo.
                        builder.add(nonMatching
                                ? new FallbackHashIndex((AbstractIntList) primary)
                                : new HashIndex(hashes, (AbstractIntList) primary));
                    }
                }
            }
        }

        this.indexes = builder.build();


        // Every channel adds exactly one index, so indexes.get(i) always describes
        // installedChannels.get(i), and match relies on this pairing.
        Preconditions.checkArgument(installedChannels.size() == indexes.size());
    }

    
    @Override
    public <T> ImmutableList<ChannelMatch<T>> match(T v, ChannelSource<T> source) {

        var matches = ImmutableList.<ChannelMatch<T>>builderWithExpectedSize(16);

        var channels = installedChannels;

        var n = channels.size();

        for (var i = 0; i != n; ++i) {
            var index = (HashLookup) indexes.get(i);
            int match;
            // The source must be a MatchSource. Kinds 5 and the default case allow the primary
            // list, while kinds 10 and 12 use the list without the logo.
            switch (((MatchSource) source).kind) {
                case 5: {

                    match = index.indexOf(((StreamDescriptor) v).getName(), true);
                }
                break;
                case 10: {

                    match = index.indexOf(((ProgramsBatch) v).name(), false);
                }
                break;
                case 12: {

                    match = ChannelNameMatcher.findIndex(index, ((ChannelPrograms) v).channelInfo(), false);
                }
                break;
                default: {

                    match = ChannelNameMatcher.findIndex(index, (XmlTvChannel) v, true);
                }
                break;

            }

            // A channel with no matching hash is left out, so each channel appears at most once,
            // in installedChannels order.
            if (match == -1) {
                continue;
            }

            var info = channels.get(i);

            // Rank is the list position that matched. With the example above, a lookup of "t"
            // gives 2 against the primary list and 1 against the fallback list.
            matches.add(new MatchedChannel<T>(info, v, match));
        }

        return matches.build();
    }

    public interface ChannelSource<T> {


    }

    public interface HashLookup {


        /**
         * Returns the position of the first stored hash equal to the title's hash, or -1.
         */
        int indexOf(String title, boolean allowSubstring);
    }

    public static class HashIndex implements HashLookup {

        public final IntList primaryHashes;
        public final IntList fallbackHashes;


        public HashIndex(IntList primaryHashes, AbstractIntList fallbackHashes) {

            this.primaryHashes = primaryHashes;
            this.fallbackHashes = fallbackHashes;
        }


        @Override
        public int indexOf(String title, boolean allowSubstring) {

            // allowSubstring only picks a list: true searches primaryHashes, false searches
            // fallbackHashes; no substring test is made.
            var fallback = !allowSubstring;

            var hashes = fallback ? fallbackHashes : primaryHashes;

            // The title is hashed exactly as given, while the stored hashes come from lowercased
            // strings, so only a lowercase title can match a stored hash.
            var titleHash = title.hashCode();

            var size = hashes.size();

            for (var i = 0; i != size; ++i) {

                if (titleHash == hashes.getInt(i)) {

                    return i;
                }

            }

            return -1;
        }
    }

    public static final class FallbackHashIndex extends HashIndex {


        public FallbackHashIndex(AbstractIntList fallbackHashes) {
            super(IntLists.EMPTY_LIST, fallbackHashes);
        }


        @Override
        public final int indexOf(String title, boolean allowSubstring) {

            // Lookups that would use the primary list always miss; only the fallback list, which
            // holds no logo hash, is searched.
            if (allowSubstring) {

                return -1;
            }

            return super.indexOf(title, false);
        }

    }


}
