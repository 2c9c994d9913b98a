package app.catchup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Log of the conversion of programs to the channels they belong to.
 */
public final class ProgramConverter {

    public static final Logger LOG = LoggerFactory.getLogger("ProgramConverter");

    private ProgramConverter() {
    }
}
