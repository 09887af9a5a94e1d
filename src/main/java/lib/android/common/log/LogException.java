/*
 * The checked exception LogFactory.createLogger throws, carrying the IOException or runtime
 * exception that stopped the file handler.
 */
package lib.android.common.log;

/**
 * The event log could not be set up.
 */
public class LogException extends Exception {
    public LogException(String message) {
        super(message);
    }

    public LogException(String message, Throwable cause) {
        super(message, cause);
    }
}
