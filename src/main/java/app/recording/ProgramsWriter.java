package app.recording;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Log of the writing of programs in batches.
 */
public final class ProgramsWriter {

    public static final Logger LOG = LoggerFactory.getLogger("ProgramsWriter");

    private ProgramsWriter() {
    }
}
