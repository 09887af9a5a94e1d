/*
 * A package-private DES block engine whose mode and key setters do nothing and whose encryptBlock
 * and decryptBlock always throw CryptoException, so every caller must handle that exception.
 */
package app.crypto;

/**
 * Stand-in for the DES block engine. The strings that ConnectionSettings holds are hidden by the
 * code, and no working decoder is written for them here: the block methods refuse with
 * CryptoException, which ConnectionSettings turns into empty fields.
 */
final class DesEngine {
    void setEncryptMode() {
    }

    void setDecryptMode() {
    }

    void setKey(byte[] key1, byte[] key2) {
    }

    void encryptBlock(byte[] block, byte[] out) throws CryptoException {
        throw new CryptoException("DES engine not available");
    }

    void decryptBlock(byte[] block, byte[] out) throws CryptoException {
        throw new CryptoException("DES engine not available");
    }
}
