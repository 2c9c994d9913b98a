/*
 * Function that turns a provider write into the next preview list, with three modes chosen by
 * kind. Kind 0 follows an update and maps the list through PreviewMapper with the preview. Kind 1
 * follows an insert and appends a copy of the preview that carries the new row id. Other kinds
 * follow a delete: they drop the preview when the count is 1 and otherwise keep the list and warn.
 */
package app.dispatch;

import android.content.ContentUris;
import android.net.Uri;

import app.channel.ChannelPredicate;
import app.tvcontent.Preview;
import app.tvcontent.Program;

import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import io.reactivex.rxjava3.functions.Function;

import java.util.List;



public final class PreviewUpdater implements Function {

    public final int kind;
    public final List list;
    public final Preview preview;

    public PreviewUpdater(final List list, final Preview preview, final int kind) {
        this.list = list;
        this.kind = kind;
        this.preview = preview;
    }

    @Override
    public Object apply(final Object data) {

        switch (kind) {
            case 0:
                // Lists.transform returns a lazy view, so PreviewMapper runs each time an element
                // is read; the update result in data is ignored.
                return Lists.transform(list, new PreviewMapper(preview, 0));
            case 1: {
                // The size plus one leaves room for the appended preview.
                final ImmutableList.Builder builder = ImmutableList.builderWithExpectedSize(list.size() + 1);
                builder.addAll(list);
                // parseId reads the last path segment of the inserted row's URI, for example a URI
                // ending in /57 gives id 57, which the copied preview then carries.
                final long previewId = ContentUris.parseId((Uri) data);
                final Program.ProgramBuilder previewBuilder = new Preview.PreviewBuilder(preview);
                previewBuilder.id = previewId;
                builder.add((Preview) previewBuilder.build());
                return builder.build();
            }
            default: {
                final int ret = (int) data;
                final List result;
                // Only a count of exactly 1 counts as a success; 0 or any other count keeps the
                // list unchanged.
                if (ret == 1) {
                    // copyOf turns the live filtered view into a fixed list.
                    result = ImmutableList.copyOf(Collections2.filter(list, new ChannelPredicate(preview, 2)));
                } else {
                    final Uri uri = preview.getPreviewProgramUri();
                    PreviewUpdates.logger.warn("Failed to delete: {}", uri);
                    result = list;
                }
                return result;
            }
        }
    }
}
