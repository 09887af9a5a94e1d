/*
 * Wraps a java.util.logging Logger and puts the tag in square brackets before each message: tag
 * "Net" and message "down" log "[Net] down". LogFactory reads the wrapped logger to build child
 * loggers.
 */
package lib.android.common.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A logger whose messages are tagged with a name.
 */
public class TaggedLogger {
    private final String tag;
    final Logger logger;

    TaggedLogger(String tag, Logger logger) {
        this.tag = tag;
        this.logger = logger;
    }

    public void log(Level level, String message) {
        logger.log(level, "[" + tag + "] " + message);
    }

    public void logWithException(Level level, String message, Throwable e) {
        logger.log(level, "[" + tag + "] " + message, e);
    }
}
