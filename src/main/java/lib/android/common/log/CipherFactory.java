package lib.android.common.log;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Makes the loggers: a file logger that rotates its files, the default one, and tagged sessions.
 */
public final class CipherFactory {
    private CipherFactory() {
    }

    /**
     * A logger writing files filePrefix0.log, filePrefix1.log, ... of at most limit bytes, count
     * files in turn.
     */
    public static Logger createLogger(String name, String filePrefix, int limit, int count, Level level) throws LogException {
        Logger logger = Logger.getLogger(name);
        try {
            FileHandler handler = new FileHandler(filePrefix + "%g.log", limit, count, true);
            handler.setFormatter(new SimpleFormatter());
            handler.setLevel(level);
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

    public static CryptoSession create(String tag, Logger logger) {
        return new CryptoSession(tag, logger);
    }

    public static CryptoSession create(String tag, CryptoSession session) {
        return new CryptoSession(tag, session == null ? createDefaultLogger() : session.logger);
    }
}
