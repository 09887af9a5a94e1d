/*
 * Exercises the conversion between StructData and org.json objects. structToJson writes each field
 * under a key made of a type code, an underscore and the field name, with every value as a string;
 * parseStruct reads such keys back into typed fields. roundTrip chains the two through JSON text,
 * and sample supplies one value per FieldType so that tests can loop over every type. Field
 * lookups on the parsed struct ignore the case of names, and bad keys, values or types surface as
 * DataException. FieldReader is checked for its conversions and for its empty-string fallback.
 */
package app.tabledata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.math.decimal.Decimals;
import app.math.decimal.Quantity;
import app.tabledata.Struct.FieldType;
import date.period.CalendarDate;
import date.period.DateFactory;
import udr.identifier.api.IdentifierServiceFactory;

// org.json is a stub under plain JUnit
@RunWith(RobolectricTestRunner.class)
public class JsonConverterTest {
    /**
     * Text form of an identifier without its number; sample appends 7, and the JSON is expected to
     * carry exactly that text.
     */
    private static final String INT_ID = "pl.com.galnolix.udridfactory.TUdrIdForInt|";
    /**
     * The time has a nonzero millisecond part, so the round trip shows that milliseconds survive.
     */
    private static final Date WHEN = new Date(1700000000123L);

    private static Struct roundTrip(Struct s) throws Exception {
        // Goes through toString and a fresh JSONObject rather than reusing the object, so the
        // parser sees only what serialized text would hold.
        return JsonConverter.parseStruct(new JSONObject(JsonConverter.structToJson(s).toString()));
    }

    private static Object sample(FieldType type) throws Exception {
        switch (type) {
            case IDENTIFIER: return IdentifierServiceFactory.create().parse(INT_ID + "7");
            case DATE: return WHEN;
            case BIGDECIMAL: return new BigDecimal("1.50");
            case BOOLEAN: return Boolean.TRUE;
            case INTEGER: return 3;
            case STRING: return "Soup";
            case STRUCT: StructData s = new StructData(); s.setInteger("Count", 3); return s;
            // Every type not listed above gets a one-row integer table.
            default: TableData t = new TableData(FieldType.INTEGER); t.addRow(4); return t;
        }
    }

    @Test
    public void structGoesToTypedKeysAndBack() throws Exception {
        StructData s = new StructData();
        // Each field is named after its type constant, so keys come out as I_INTEGER, D_BIGDECIMAL
        // and so on.
        for (FieldType type : FieldType.values())
            s.setField(DataFactory.createField(type.name(), type, sample(type)));
        s.setString("Note", null);
        TableData prices = new TableData(FieldType.BIGDECIMAL);
        prices.addRow(new BigDecimal("2.5"));
        s.setTable("Prices", prices);

        JSONObject json = JsonConverter.structToJson(s);
        assertEquals("3", json.get("I_INTEGER"));
        assertEquals("1.50", json.get("D_BIGDECIMAL"));
        assertEquals("true", json.get("B_BOOLEAN"));
        assertEquals(DateFactory.fromDate(WHEN).toTimestamp(), json.get("T_DATE"));
        assertEquals(INT_ID + "7", json.get("E_IDENTIFIER"));
        // A null string is written as an empty value under NX_ instead of X_, which lets the
        // reader give back null rather than an empty string.
        assertEquals("", json.get("NX_Note"));
        assertEquals("3", json.getJSONObject("S_STRUCT").get("I_Count"));
        // Table rows become an array keyed by A plus the row type's code. Each element is an
        // object whose single key is the bare code with an empty name.
        assertEquals("2.5", json.getJSONArray("AD_Prices").getJSONObject(0).get("D_"));

        Struct back = roundTrip(s);
        // Names are asked for in a different case than they were written in, so these lookups also
        // show that names are matched without regard to case.
        assertEquals(Integer.valueOf(3), back.getInteger("integer"));
        assertEquals(new BigDecimal("1.50"), back.getBigDecimal("BigDecimal"));
        assertEquals(Boolean.TRUE, back.getBoolean("boolean"));
        assertEquals(WHEN, back.getDate("date"));
        assertEquals(0, back.getIdentifier("identifier").compareTo(s.getIdentifier("IDENTIFIER")));
        assertEquals(Integer.valueOf(3), back.getStruct("struct").getInteger("count"));
        assertEquals(new BigDecimal("2.5"), back.getTable("prices").getRow(0));
        assertNull(back.getString("Note"));
    }

    @Test
    public void tablesOfEveryRowTypeAndNullsOfEveryType() throws Exception {
        for (FieldType type : FieldType.values()) {
            StructData s = new StructData();
            TableData table = new TableData(type);
            table.addRow(sample(type));
            s.setTable("Rows", table);
            s.setField(DataFactory.createField("Empty", type, null));
            Struct back = roundTrip(s);
            // For every row type, the table's type and its single row must survive, and a null
            // field of that type must read back as null rather than as a missing field.
            assertEquals(type.name(), type, back.getTable("rows").getType());
            assertEquals(type.name(), 1, back.getTable("rows").getCount());
            assertNull(type.name(), back.getObject("Empty"));
        }
    }

    @Test
    public void serverTextAndCaseOfNamesAndCodes() throws Exception {
        // Input as a server may send it: a lower-case type code, a raw number instead of text,
        // "TRUE" in capitals, and an empty string for a null table.
        Struct s = JsonConverter.parseStruct(new JSONObject(
                "{\"i_Count\":5,\"X_user_name\":\"Ann\",\"B_Ok\":\"TRUE\",\"NA_Items\":\"\","
                        + "\"AS_Docs\":[{\"S_\":{\"I_n\":\"1\"}},{\"I_\":\"2\",\"I_x\":\"3\"}],"
                        + "\"AI_codes\":[{\"I_\":\"5\"},{}]}"));
        assertEquals(Integer.valueOf(5), s.getInteger("COUNT"));
        assertEquals("Ann", s.getString("User_Name"));
        assertEquals(Boolean.TRUE, s.getBoolean("ok"));
        // An NA_ key with an empty value gives a null table, not an empty one.
        assertNull(s.getTable("items"));
        // the element with two keys and the empty one are skipped
        assertEquals(1, s.getTable("docs").getCount());
        assertEquals(1, s.getTable("codes").getCount());
        assertEquals(5, s.getTable("codes").getRow(0));
        assertEquals(Integer.valueOf(1), ((Struct) s.getTable("docs").getRow(0)).getInteger("N"));
    }

    @Test
    public void dataExceptionForMissingFieldWrongTypeAndBadKey() throws Exception {
        StructData s = new StructData();
        s.setInteger("Count", 3);
        // Each call must throw DataException: a missing field, reading an integer field as a
        // string or a date, building an integer field from a String, and adding an int to a string
        // table.
        List<Callable<?>> calls = new ArrayList<>(Arrays.asList(() -> s.getObject("Missing"), () -> s.getString("Count"),
                () -> s.getDate("Count"), () -> DataFactory.createField("n", FieldType.INTEGER, "3"),
                () -> { new TableData(FieldType.STRING).addRow(3); return null; }));
        // Each bad input must throw DataException: a key without a type code, an unknown code, an
        // empty code, a non-numeric integer, an unknown row code, a timestamp that is too short,
        // an identifier text of another form, and a row whose code is not the table's type.
        for (String bad : new String[]{"{\"Count\":\"1\"}", "{\"Q_Count\":\"1\"}", "{\"_Count\":\"1\"}",
                "{\"I_Count\":\"one\"}", "{\"AQ_Rows\":[]}", "{\"T_When\":\"2024\"}",
                "{\"E_Id\":\"Foo|1\"}", "{\"AI_Rows\":[{\"X_\":\"a\"}]}"})
            calls.add(() -> JsonConverter.parseStruct(new JSONObject(bad)));
        for (Callable<?> call : calls) {
            try {
                call.call();
                fail("no DataException");
            } catch (DataException expected) {
            }
        }
    }

    @Test
    public void fieldReaderConvertsAndFallsBack() throws Exception {
        StructData s = new StructData();
        s.setBigDecimal("Price", new BigDecimal("2.50"));
        s.setDate("When", WHEN);
        s.setInteger("Count", 3);
        s.setString("Name", "Ann");
        // A BIGDECIMAL field read through FieldReader comes back as a Quantity; it was stored as
        // 2.50 and compares equal to 2.5.
        assertEquals(0, ((Quantity) FieldReader.getField(s, "price", FieldType.BIGDECIMAL)).compare(Decimals.parse("2.5")));
        assertEquals(WHEN, ((CalendarDate) FieldReader.getField(s, "when", FieldType.DATE)).toDate());
        assertEquals("Ann", FieldReader.getStringField(s, "NAME"));
        // getStringField gives an empty string both for a missing name and for a field of another
        // type, instead of throwing.
        assertEquals("", FieldReader.getStringField(s, "Missing"));
        assertEquals("", FieldReader.getStringField(s, "Count"));
    }
}
