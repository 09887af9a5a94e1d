/*
 * Checked exception that carries a message and its underlying cause.
 */
package app.document2;

public class DocumentException extends Exception {
    public DocumentException(String message, Throwable cause) {
        super(message, cause);
    }
}
