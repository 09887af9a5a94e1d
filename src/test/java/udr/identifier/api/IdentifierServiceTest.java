/*
 * Checks the service from IdentifierServiceFactory, which turns text of the form class name, bar,
 * value into Identifier objects and back, for four kinds: int, int table, string and null. The
 * tests cover the round trip through parse and format, the forms that format puts back into shape,
 * equality and hashing, compareTo within one kind and across kinds, and the texts that parse must
 * refuse with DataException.
 */
package udr.identifier.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import app.tabledata.DataException;
import app.tabledata.Identifier;

public class IdentifierServiceTest {
    private static final String INT = "pl.com.galnolix.udridfactory.TUdrIdForInt|";
    private static final String TAB = "pl.com.galnolix.udridfactory.TUdrIdForIntTab|";
    private static final String STR = "pl.com.galnolix.udridfactory.TUdrIdForString|";
    private static final String NULL = "pl.com.galnolix.udr.TNullIdentifier|";
    private final IdentifierService service = IdentifierServiceFactory.create();

    private Identifier id(String text) throws DataException {
        return service.parse(text);
    }

    @Test
    public void parseAndFormatEachKind() throws Exception {
        for (String text : new String[]{INT + "42", TAB + "1:2:", STR + "Table 5", NULL + "<null>"})
            assertEquals(text, service.format(id(text)));
        // An upper-cased class name still parses, and format writes the class name back in its
        // usual case.
        assertEquals(INT + "7", service.format(id(INT.toUpperCase() + "7")));
        // A table value without its trailing colon is accepted, and format adds the colon back.
        assertEquals(TAB + "1:2:", service.format(id(TAB + "1:2")));
        // For the null kind, any value after the bar, here x, still gives an identifier whose
        // isNull is true.
        assertTrue(id(NULL + "x").isNull());
        // the same text parsed twice gives equal identifiers, one key of a hash set
        for (String text : new String[]{INT + "42", TAB + "1:2:", STR + "Table 5"})
            assertEquals(text, 1, new HashSet<>(Arrays.asList(id(text), id(text))).size());
    }

    @Test
    public void compareToOrdersWithinOneKind() throws Exception {
        // 2 sorting before 10 shows that the int kind compares as numbers; compared as text, 2
        // would come after 10.
        assertEquals(-1, id(INT + "2").compareTo(id(INT + "10")));
        assertEquals(0, id(INT + "10").compareTo(id(INT + "10")));
        assertEquals(1, id(TAB + "1:3:").compareTo(id(TAB + "1:2:")));
        // 9: sorts before 1:1: although 9 is greater than 1, so a shorter table comes first, and
        // elements are compared only when the lengths match, as 1:3: after 1:2: shows.
        assertEquals(-1, id(TAB + "9:").compareTo(id(TAB + "1:1:")));
        assertEquals(0, id(TAB + "1:2:").compareTo(id(TAB + "1:2:")));
        assertTrue(id(STR + "a").compareTo(id(STR + "b")) < 0);
        // Null identifiers compare equal whatever their text and come before an int identifier,
        // yet a string compared with a null identifier throws, as the last pair below shows, so
        // the order of the operands matters.
        assertEquals(0, id(NULL + "x").compareTo(id(NULL + "y")));
        assertEquals(-1, id(NULL + "x").compareTo(id(INT + "1")));
        for (String[] pair : new String[][]{{INT + "1", STR + "1"}, {TAB + "1:", INT + "1"}, {STR + "1", NULL + "x"}}) {
            try {
                id(pair[0]).compareTo(id(pair[1]));
                fail(pair[0] + " against " + pair[1]);
            } catch (DataException expected) {
            }
        }
    }

    @Test
    public void badClassNameOrFormatIsRefused() throws Exception {
        // Refused in turn: an unknown class name, text without a bar, an empty value, a second
        // bar, and an empty class name.
        for (String bad : new String[]{"Foo|1", "42", INT, INT + "1|2", "|1"}) {
            try {
                id(bad);
                fail(bad);
            } catch (DataException expected) {
            }
        }
    }
}
