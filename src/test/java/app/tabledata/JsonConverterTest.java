package app.tabledata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.Date;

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

// org.json is android-all's stub under plain JUnit, so these run under Robolectric.
@RunWith(RobolectricTestRunner.class)
public class JsonConverterTest {
    private static final String INT_ID = "pl.com.galnolix.udridfactory.TUdrIdForInt|";
    private static final Date WHEN = new Date(1700000000123L);

    private static Struct roundTrip(Struct s) throws Exception {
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
            default: TableData t = new TableData(FieldType.INTEGER); t.addRow(4); return t;
        }
    }

    @Test
    public void structGoesToTypedKeysAndBack() throws Exception {
        StructData inner = new StructData();
        inner.setString("Name", "Soup");
        StructData s = new StructData();
        s.setInteger("Count", 3);
        s.setBigDecimal("Price", new BigDecimal("1.50"));
        s.setBoolean("Done", true);
        s.setDate("When", WHEN);
        s.setIdentifier("DokId", IdentifierServiceFactory.create().parse(INT_ID + "7"));
        s.setString("Note", null);
        s.setStruct("Inner", inner);
        TableData prices = new TableData(FieldType.BIGDECIMAL);
        prices.addRow(new BigDecimal("2.5"));
        s.setTable("Prices", prices);

        JSONObject json = JsonConverter.structToJson(s);
        assertEquals("3", json.get("I_Count"));
        assertEquals("1.50", json.get("D_Price"));
        assertEquals("true", json.get("B_Done"));
        assertEquals(DateFactory.fromDate(WHEN).toTimestamp(), json.get("T_When"));
        assertEquals(INT_ID + "7", json.get("E_DokId"));
        assertEquals("", json.get("NX_Note"));
        assertEquals("Soup", json.getJSONObject("S_Inner").get("X_Name"));
        assertEquals("2.5", json.getJSONArray("AD_Prices").getJSONObject(0).get("D_"));

        Struct back = roundTrip(s);
        assertEquals(Integer.valueOf(3), back.getInteger("count"));
        assertEquals(new BigDecimal("1.50"), back.getBigDecimal("PRICE"));
        assertEquals(Boolean.TRUE, back.getBoolean("done"));
        assertEquals(WHEN, back.getDate("When"));
        assertEquals(0, back.getIdentifier("dokid").compareTo(s.getIdentifier("DokId")));
        assertTrue(back.hasField("note"));
        assertNull(back.getString("Note"));
        assertEquals("Soup", back.getStruct("inner").getString("name"));
        assertEquals(FieldType.BIGDECIMAL, back.getTable("Prices").getType());
        assertEquals(new BigDecimal("2.5"), back.getTable("Prices").getRow(0));
    }

    @Test
    public void tablesOfEveryRowTypeAndNullsOfEveryTypeRoundTrip() throws Exception {
        for (FieldType type : FieldType.values()) {
            StructData s = new StructData();
            TableData table = new TableData(type);
            table.addRow(sample(type));
            s.setTable("Rows", table);
            s.setField(DataFactory.createField("Empty", type, null));
            Struct back = roundTrip(s);
            Table rows = back.getTable("rows");
            assertEquals(type.name(), type, rows.getType());
            assertEquals(type.name(), 1, rows.getCount());
            assertTrue(type.name(), back.hasField("empty"));
            assertNull(type.name(), back.getObject("Empty"));
        }
        Struct nested = roundTrip((Struct) sample(FieldType.STRUCT));
        assertEquals(Integer.valueOf(3), nested.getInteger("count"));
    }

    @Test
    public void serverTextAndCaseOfNamesAndCodes() throws Exception {
        Struct s = JsonConverter.parseStruct(new JSONObject(
                "{\"i_Count\":5,\"X_user_name\":\"Ann\",\"B_Ok\":\"TRUE\",\"NA_Items\":\"\","
                        + "\"AS_Docs\":[{\"S_\":{\"I_n\":\"1\"}},{\"I_\":\"2\",\"I_x\":\"3\"}]}"));
        assertEquals(Integer.valueOf(5), s.getInteger("COUNT"));
        assertEquals("Ann", s.getString("User_Name"));
        assertEquals(Boolean.TRUE, s.getBoolean("ok"));
        assertNull(s.getTable("items"));
        // the element with two keys is skipped
        assertEquals(1, s.getTable("docs").getCount());
        assertEquals(Integer.valueOf(1), ((Struct) s.getTable("docs").getRow(0)).getInteger("N"));
        // the last setter wins whatever the case of the name
        StructData d = new StructData();
        d.setString("Name", "a");
        d.setInteger("NAME", 2);
        assertEquals(Integer.valueOf(2), d.getInteger("name"));
    }

    @Test
    public void dataExceptionForMissingFieldWrongTypeAndBadKey() throws Exception {
        StructData s = new StructData();
        s.setInteger("Count", 3);
        expectDataException(() -> s.getObject("Missing"));
        expectDataException(() -> s.getString("Count"));
        expectDataException(() -> s.getDate("Count"));
        expectDataException(() -> DataFactory.createField("n", FieldType.INTEGER, "3"));
        expectDataException(() -> new TableData(FieldType.STRING).addRow(3));
        for (String bad : new String[]{"{\"Count\":\"1\"}", "{\"Q_Count\":\"1\"}", "{\"_Count\":\"1\"}",
                "{\"I_Count\":\"one\"}", "{\"AQ_Rows\":[]}", "{\"T_When\":\"2024\"}",
                "{\"E_Id\":\"Foo|1\"}", "{\"AI_Rows\":[{\"X_\":\"a\"}]}"}) {
            try {
                JsonConverter.parseStruct(new JSONObject(bad));
                fail(bad);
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
        s.setString("Nothing", null);
        s.setString("Name", "Ann");
        assertEquals(0, ((Quantity) FieldReader.getField(s, "price", FieldType.BIGDECIMAL)).compare(Decimals.parse("2.5")));
        assertEquals(WHEN, ((CalendarDate) FieldReader.getField(s, "when", FieldType.DATE)).toDate());
        assertNull(FieldReader.getField(s, "Count", FieldType.STRING));
        assertEquals("Ann", FieldReader.getStringField(s, "NAME"));
        assertEquals("", FieldReader.getStringField(s, "Missing"));
        assertEquals("", FieldReader.getStringField(s, "Count"));
        assertEquals("-", FieldReader.getStringOrDefault(s, "Nothing", "-"));
        assertTrue(DataFactory.createNullIdentifier().isNull());
        assertEquals(0, DataFactory.createNullIdentifier().compareTo(DataFactory.createNullIdentifier()));
        assertFalse(s.hasField("missing"));
    }

    private interface Call {
        void run() throws Exception;
    }

    private static void expectDataException(Call call) throws Exception {
        try {
            call.run();
            fail("no DataException");
        } catch (DataException expected) {
        }
    }
}
