/*
 * A static factory for java.util.logging loggers. createLogger gives a named logger one rotating
 * file handler in place of all its old ones, and the create methods wrap a logger so that each
 * message gets a tag. Loggers are looked up by name, so two calls with the same name reconfigure
 * and share one logger.
 */
package lib.android.common.log;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Makes the loggers: a file logger that rotates its files, the default one, and tagged loggers.
 */
public final class LogFactory {
    private LogFactory() {
    }

    /**
     * A logger writing files filePrefix0.log, filePrefix1.log, ... of at most limit bytes, count
     * files in turn.
     */
    public static Logger createLogger(String name, String filePrefix, int limit, int count, Level level) throws LogException {
        Logger logger = Logger.getLogger(name);
        try {
            // Append mode is on, so a restart continues the current file instead of truncating it.
            FileHandler handler = new FileHandler(filePrefix + "%g.log", limit, count, true);
            handler.setFormatter(new SimpleFormatter());
            handler.setLevel(level);
            // The old handlers are removed only after the new handler has opened, so a failure at
            // construction leaves the previous set-up working.
            for (Handler old : logger.getHandlers()) {
                logger.removeHandler(old);
                old.close();
            }
            logger.addHandler(handler);
            logger.setLevel(level);
            return logger;
        } catch (IOException | RuntimeException e) {
            throw new LogException(e.getMessage(), e);
        }
    }

    public static Logger createDefaultLogger() {
        return Logger.getLogger("default");
    }

    public static TaggedLogger create(String tag, Logger logger) {
        return new TaggedLogger(tag, logger);
    }

    public static TaggedLogger create(String tag, TaggedLogger parent) {
        // A null parent falls back to the logger named "default". Otherwise the child shares the
        // parent's logger but carries only its own tag, not a combined one.
        return new TaggedLogger(tag, parent == null ? createDefaultLogger() : parent.logger);
    }
}
