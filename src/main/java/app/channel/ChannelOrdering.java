/*
 * Maps an integer ordering kind to a SortKeyProvider that turns a channel into a string sort key.
 * Kinds 0 to 7 give a SequenceOrdering whose keys come from its own counter rather than from the
 * channel, so the keys depend on the order in which channels are passed in. Kind 8 returns the
 * channel's display number, kind 9 its whole-number duration, and any other kind throws
 * IllegalArgumentException.
 */
package app.channel;

import app.iptv.playlist.ChannelModel;

import java.text.DecimalFormat;

public final class ChannelOrdering {

    private static final int ORDERING_ZERO = 0;
    private static final int ORDERING_ZERO_PAD_2 = 1;
    private static final int ORDERING_ZERO_PAD_3 = 2;
    private static final int ORDERING_ZERO_PAD_4 = 3;

    /**
     * Same padding widths as kinds 0 to 3, but the counter starts at 0 instead of 1.
     */
    private static final int ORDERING_ZERO_ZERO_BASED = 4;
    private static final int ORDERING_ZERO_PAD_2_ZERO_BASED = 5;
    private static final int ORDERING_ZERO_PAD_3_ZERO_BASED = 6;
    private static final int ORDERING_ZERO_PAD_4_ZERO_BASED = 7;

    private static final int ORDERING_NAME = 8;
    private static final int ORDERING_NUMBER = 9;


    /**
     * Builds a new provider on each call, so every SequenceOrdering returned starts its own
     * counter from the start value.
     */
    public static SortKeyProvider forKind(int ordering) {

        SortKeyProvider provider;

        switch (ordering) {

            case ORDERING_ZERO: {
                provider = new SequenceOrdering("0", 1);
            }
            break;

            case ORDERING_ZERO_PAD_2: {
                provider = new SequenceOrdering("00", 1);
            }
            break;

            case ORDERING_ZERO_PAD_3: {
                provider = new SequenceOrdering("000", 1);
            }
            break;

            case ORDERING_ZERO_PAD_4: {
                provider = new SequenceOrdering("0000", 1);
            }
            break;

            case ORDERING_ZERO_ZERO_BASED: {
                provider = new SequenceOrdering("0", 0);
            }
            break;

            case ORDERING_ZERO_PAD_2_ZERO_BASED: {
                provider = new SequenceOrdering("00", 0);
            }
            break;

            case ORDERING_ZERO_PAD_3_ZERO_BASED: {
                provider = new SequenceOrdering("000", 0);
            }
            break;

            case ORDERING_ZERO_PAD_4_ZERO_BASED: {
                provider = new SequenceOrdering("0000", 0);
            }
            break;

            case ORDERING_NAME: {

                provider = new NameOrdering();
            }
            break;

            case ORDERING_NUMBER: {

                provider = new NumberOrdering();
            }
            break;

            default: {

                throw new IllegalArgumentException("Unknown ordering: " + ordering);
            }

        }
        return provider;
    }

    public static final class NameOrdering implements SortKeyProvider {

        @Override
        public final String sortKey(ChannelModel channel) {

            return channel.displayNumber();
        }
    }

    public static final class NumberOrdering implements SortKeyProvider {

        @Override
        public final String sortKey(ChannelModel channel) {

            var duration = channel.duration();

            // Durations of 0 and -1 give a null key; any other value is truncated toward zero, so
            // 3600.7 gives "3600".
            if (duration != 0.0f && duration != -1.0f) {
                return String.valueOf((int) duration);
            }

            return null;
        }
    }

    public static final class SequenceOrdering implements SortKeyProvider {

        public final DecimalFormat formatter;
        /**
         * Next value to format; each sortKey call advances it by one.
         */
        public int counter;

        public SequenceOrdering(String pattern, int counter) {

            formatter = new DecimalFormat(pattern);
            this.counter = counter;
        }


        @Override
        public final String sortKey(ChannelModel channel) {

            // Post-increment means a provider built with pattern "00" and start 1 returns "01",
            // "02", "03" on its first three calls; from 100 on the output is simply wider, since
            // the pattern only sets a minimum digit count.
            return formatter.format(counter++);
        }
    }

    public interface SortKeyProvider {

        String sortKey(ChannelModel channel);
    }
}
