/*
 * Wraps a DES engine to turn two text strings into a 16-byte key and to convert between raw bytes
 * and a decimal text form in which every byte is written as three digits. The constructor derives
 * the key at once, so an instance is ready for encode or decode as soon as it is built. Encode
 * zero-pads data to whole 8-byte blocks, and decode expects whole 24-digit blocks.
 */
package app.crypto;

import lib.android.common.util.io.FileUtils;

final class DesCipher {

    private final DesEngine des = new DesEngine();

    DesCipher(boolean encode, String data, String pass) {
        if (encode) des.setEncryptMode();
        else des.setDecryptMode();

        // Użyj podanego hasła
        setKey(data, pass);
    }

    // Konwersja hasla na klucz
    private void setKey(String password, String password2) {
        byte[] b = new byte[16];

        // Each key byte is the XOR of the matching characters of both strings, so characters past
        // the sixteenth are ignored and an empty string adds nothing; for example "ab" and "" give
        // the bytes of 'A' and 'B' followed by 14 zero bytes.
        for (int i = 0; i < 16; i++) {
            b[i] = 0;
            if (password.length() > i)
                b[i] ^= toKeyByte(password.charAt(i));
            if (password2.length() > i)
                b[i] ^= toKeyByte(password2.charAt(i));
        }

        des.setEncryptMode();
        // The 16 bytes are handed over as two slices, starting at offsets 0 and 8.
        des.setKey(
                FileUtils.slice(b, 0, 8),
                FileUtils.slice(b, 8, 8));
    }

    private byte toKeyByte(char key) {
        // Uppercasing first makes the key case-insensitive, and only the first byte of the
        // Windows-encoded form is kept.
        String str = String.valueOf(Character.toUpperCase(key));
        byte[] bytes = FileUtils.toBytes(
                FileUtils.convert(str, FileUtils.Encoding.UTF8, FileUtils.Encoding.WINDOWS));
        return bytes[0];
    }

    byte[] decode(String text) throws CryptoException {
        byte[] buff = new byte[8];

        // Every eight bytes are written as 24 digits, so no other length can map back to whole
        // blocks.
        if (text.length() % 24 != 0)
            throw new CryptoException("Rozmiar bloku do zdekodowania musi być " +
                    "podzielny przez 24 (3 cyfry * 8 bajtów)");

        // Inicjizuj wynik jako blok bajtów
        byte[] result = new byte[text.length() / 3];

        int blockCount = text.length() / 24;
        int resultPointer = 0;

        for (int i = 0; i < blockCount; i++) {
            for (int c = 0; c < 8; c++) {
                // Byte c of block i starts at digit offset (i*8+c)*3; for i=1 and c=2 that is
                // digits 30 to 32.
                String num = text.substring((i * 8 + c) * 3, (i * 8 + c) * 3 + 3);
                try {
                    // Values above 255 are masked to their low byte, so "300" becomes 44.
                    buff[c] = (byte) (Integer.valueOf(num) & 0xff);
                } catch (NumberFormatException e) {
                    throw new CryptoException("Nieprawidłowy ciąg do zdekodowania");
                }
            }

            // The decrypted block is read back from buff and copied into the result.
            des.decryptBlock(buff, null);

            for (int c = 0; c < 8; c++) {
                result[resultPointer] = buff[c];
                resultPointer++;
            }
        }

        return result;
    }

    // Zaszyfruj bloki, konkatenuj wynik do formatu text
    String encode(byte[] data, boolean shouldDecode) throws CryptoException {
        byte[] buff = new byte[8];

        // Rounds up to whole blocks: 10 bytes give 2 blocks, with the last one padded by six zero
        // bytes, and produce 48 digits of output.
        int blockCount = (data.length + 7) / 8;

        // Jezeli flaga nie jest ustawiona, zaszyfruj 1 pusty blok
        if ((blockCount == 0) && !shouldDecode) blockCount = 1;

        // Przetwarzaj blok po bloku od lewej do prawej
        String result = "";
        for (int i = 0; i < blockCount; i++) {

            for (int c = 0; c < 8; c++) {
                int ptr = (i * 8) + c;

                if (ptr < data.length) {
                    buff[c] = (byte) data[ptr];
                } else {
                    buff[c] = 0;
                }
            }

            des.encryptBlock(buff, null);

            // Konkatenuj zaszyfrowane bajty (buff) do postaci wyniku (w formacie 3 cyfr z zerami wiodacymi)
            for (int c = 0; c < 8; c++) {
                // Masking to the range 0 to 255 stops negative bytes from printing as signed
                // values, so each byte always takes exactly three digits, as decode requires.
                result += String.format("%03d", (buff[c] & 0xff));
            }
        }

        return result;
    }
}
