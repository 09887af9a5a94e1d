/*
 * Checked error raised by the DES helpers when input text cannot be decoded; its constructor is
 * package-private, so only this package creates it.
 */
package app.crypto;

public final class CryptoException extends Exception {
    CryptoException(String message) {
        super(message);
    }
}
