package app.catchup2;

import app.stream.wrap.TaggedWrapper;

public final class CatchupSources {

    public final CatchupSource[] sources;

    public CatchupSources() {
        CatchupTemplate template = new CatchupTemplate();

        // Both template sources share one CatchupTemplate and require catchup types 1 and 0, in
        // that order; UtcCatchupSource requires type 2.
        this.sources = new CatchupSource[]{
                // source evaluated as a full template
                new TemplateCatchupSource(template, 1),
                // source appended to the stream uri
                new TemplateCatchupSource(template, 0),
                new UtcCatchupSource(),
                new TaggedWrapper(4),
        };
    }
}
