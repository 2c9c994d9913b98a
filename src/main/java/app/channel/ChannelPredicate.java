/*
 * Guava Predicate whose test is chosen by kind, with the operand fixed at construction and the
 * input cast to the type that kind expects. Kind 0 asks a TaggedWrapper to accept a ChannelMatch,
 * kind 1 runs a ProgramFilter on a Program, and kind 2 compares two Preview ids. Every other kind,
 * PREDICATE_MATCHES_CATEGORY included, compares a ChannelPreviewsView's category to the operand
 * with ==.
 */
package app.channel;

import app.stream.wrap.TaggedWrapper;
import app.task.ProgramFilter;
import app.tvcontent.ChannelPreviewsView;
import app.tvcontent.Preview;
import app.tvcontent.Program;

import com.google.common.base.Predicate;

public final class ChannelPredicate implements Predicate {

    public static final int PREDICATE_MATCHES = 0;
    private static final int PREDICATE_TASK_FILES = 1;
    public static final int PREDICATE_SAME_PROGRAM = 2;
    public static final int PREDICATE_MATCHES_CATEGORY = 3;

    public final int kind;
    public final Object operand;


    /**
     * Takes the operand first and the kind second, which is the reverse of the field order.
     */
    public ChannelPredicate(Object operand, int kind) {
        this.kind = kind;
        this.operand = operand;

    }

    @Override
    public final boolean apply(Object input) {


        var kind = this.kind;

        var operand = this.operand;

        switch (kind) {

            case PREDICATE_MATCHES: {

                return ((TaggedWrapper) operand).acceptRecord((ChannelMatch<?>) input);
            }

            case PREDICATE_TASK_FILES: {

                return ((ProgramFilter) operand).test((Program) input);
            }

            case PREDICATE_SAME_PROGRAM: {

                var record = (Preview) operand;

                var item = (Preview) input;


                // A wrong operand or input type for the kind fails with ClassCastException.
                return item.getId() == record.getId();
            }

            default: {

                ChannelPreviewsView.PreviewCategory category = (ChannelPreviewsView.PreviewCategory) operand;

                ChannelPreviewsView previews = (ChannelPreviewsView) input;

                return previews.getCategory() == category;
            }

        }

    }
}
