/*
 * Static helpers for sleeping, truncating text, slicing arrays, splitting on a literal separator
 * and re-encoding text. A byte text holds one byte in each char. toBytes and convert go through
 * ISO-8859-1, which maps bytes 0 to 255 one to one onto chars, so such text passes through without
 * change.
 */
package lib.android.common.util.io;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Small helpers for waiting, texts and byte blocks.
 */
public final class FileUtils {
    /**
     * Text encodings: UTF8 is plain Java text, WINDOWS the Polish Windows code page.
     */
    public enum Encoding {
        UTF8(StandardCharsets.UTF_8),
        WINDOWS(Charset.forName("windows-1250"));

        private final Charset charset;

        Encoding(Charset charset) {
            this.charset = charset;
        }
    }

    private FileUtils() {
    }

    /**
     * Waits the given milliseconds; an interruption ends the wait early and is kept on the thread.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Null gives an empty string; ("abcdef", 3) gives "abc". A negative length makes substring
     * throw.
     */
    public static String limitLength(String text, int length) {
        if (text == null)
            return "";
        return text.length() > length ? text.substring(0, length) : text;
    }

    public static byte[] slice(byte[] data, int offset, int length) {
        // copyOfRange pads with zero bytes when offset + length passes the end of the array,
        // throws if offset is past the end, and throws if length is negative.
        return Arrays.copyOfRange(data, offset, offset + length);
    }

    /**
     * One byte for each character of a byte text.
     */
    public static byte[] toBytes(String byteText) {
        return byteText.getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * Re-encodes text held in one encoding into a byte text (one character a byte) of another;
     * UTF8 text is plain Java text.
     */
    public static String convert(String text, Encoding from, Encoding to) {
        // WINDOWS to UTF8 reads each char as one windows-1250 byte and decodes it. UTF8 to WINDOWS
        // encodes with windows-1250 and returns each byte as one char, and a character that cannot
        // be mapped becomes the charset's replacement byte. UTF8 to UTF8 returns the text itself.
        String plain = from == Encoding.UTF8 ? text : new String(toBytes(text), from.charset);
        return to == Encoding.UTF8 ? plain : new String(plain.getBytes(to.charset), StandardCharsets.ISO_8859_1);
    }

    /**
     * Splits at every occurrence of the separator, taken literally.
     */
    public static String[] split(String text, String separator) {
        // Java's split drops trailing empty parts, so "a;b;;" split on ";" gives two parts, while
        // an empty text gives one empty part.
        return text.split(Pattern.quote(separator));
    }
}
