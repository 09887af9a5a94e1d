/*
 * Checks the decimal helpers end to end. parse reads text with a comma or a dot into a Quantity,
 * and of wraps a BigDecimal; the results are then added, compared, formatted and used as hash
 * keys. Each test builds its own values, so no state is shared between tests.
 */
package app.math.decimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class DecimalsTest {
    @Test
    public void quantitiesParseFormatAndAdd() {
        // "1,5" plus 2.25 gives 3.75, and both format calls must give the same text: one pads to a
        // pattern, the other keeps only the digits it needs.
        Quantity sum = Decimals.parse("1,5").add(Decimals.of(new BigDecimal("2.25")));
        assertEquals("3.75", sum.format("0.00"));
        assertEquals("3.75", sum.formatWithScale(3));
    }

    @Test
    public void parseTakesCommaOrDotAndBlankIsZero() {
        assertEquals(Decimals.parse("1.5"), Decimals.parse(" 1,5 "));
        // A value built from 1.50 equals parse("1,5"), so equality does not depend on how many
        // trailing zeros the input had.
        assertEquals(Decimals.of(new BigDecimal("1.50")), Decimals.parse("1,5"));
        assertEquals(Decimals.ZERO, Decimals.parse("  "));
        // Input with three comma-separated parts and input with letters must both throw
        // NumberFormatException; the AssertionError carries the input that got through.
        for (String bad : new String[]{"1,2,3", "abc"}) {
            try {
                Decimals.parse(bad);
                throw new AssertionError(bad);
            } catch (NumberFormatException expected) {
            }
        }
    }

    @Test
    public void formatUsesDotAndFormatWithScaleKeepsOnlyNeededDigits() {
        assertEquals("1234.50", Decimals.parse("1234,5").format("0.00"));
        // toString always shows four decimal places, even for a value given with no fraction.
        assertEquals("2.0000", Decimals.of(new BigDecimal("2")).toString());
        assertEquals("2.5", Decimals.parse("2.500").formatWithScale(2));
        // formatWithScale rounds to at most the given scale and then drops trailing fraction
        // zeros. So 3.14159 becomes 3.14 and 7.000 becomes 7, while 700 keeps its integer zeros
        // and 2.7 at scale 0 rounds up to 3.
        assertEquals("3.14", Decimals.parse("3.14159").formatWithScale(2));
        assertEquals("7", Decimals.parse("7.000").formatWithScale(3));
        assertEquals("700", Decimals.parse("700").formatWithScale(3));
        assertEquals("3", Decimals.parse("2.7").formatWithScale(0));
    }

    @Test
    public void compareIgnoresScaleAndAddLeavesOperands() {
        Quantity two = Decimals.parse("2.00");
        assertEquals(0, two.compare(Decimals.parse("2")));
        assertTrue(two.compare(Decimals.TEN) < 0);
        assertEquals(Decimals.parse("3"), two.add(Decimals.ONE));
        // equal whatever the scale, so one key of a hash set
        assertEquals(1, new HashSet<>(Arrays.asList(two, Decimals.parse("2"))).size());
    }
}
