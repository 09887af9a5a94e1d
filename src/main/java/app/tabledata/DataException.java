/*
 * Checked exception for missing fields, type mismatches and conversion failures across this
 * package.
 */
package app.tabledata;

public class DataException extends Exception {
    public DataException(String message) {
        super(message);
    }

    public DataException(String message, Throwable cause) {
        super(message, cause);
    }
}
