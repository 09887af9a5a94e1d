/*
 * Static entry points that build a fresh DesCipher for each call. decryptToString reads a
 * length-prefixed string out of the decoded bytes, and process returns the digit text that encode
 * produces.
 */
package app.crypto;

public final class DesHelper {

    public static byte[] decodeToBytes(String key, String text) throws CryptoException {
        DesCipher desc = new DesCipher(true, key, "");
        return desc.decode(text);
    }

    public static String decryptToString(String data, String pass) throws CryptoException {
        byte[] input = decodeToBytes(pass, data);
        if (input.length == 0) return "";
        // The first decoded byte gives the string length, and the trailing padding is dropped; for
        // example the bytes 3, 'a', 'b', 'c', 0… give "abc" in the platform default charset.
        byte[] result = new byte[input[0]];
        for (int i = 1; i < input[0] + 1; i++) result[i - 1] = input[i];
        return new String(result);
    }

    public static String process(boolean isEncode, String key, String iv, byte[] data, boolean shouldDecrypt) throws CryptoException {
        DesCipher desCipher = new DesCipher(isEncode, key, iv);
        return desCipher.encode(data, shouldDecrypt);

    }

}
