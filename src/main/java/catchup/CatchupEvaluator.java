package catchup;

import app.catchup2.CatchupSource;

/**
 * A catchup source that evaluates the catchup uri itself from the stream uri; CatchupSources lists
 * one among its sources.
 */
public interface CatchupEvaluator extends CatchupSource {
}
