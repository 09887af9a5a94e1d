/*
 * Converts Struct and Table values to and from org.json objects, carrying each value's type in its
 * JSON key so the reverse parse can rebuild typed fields. structToJson walks a struct's fields
 * through putField, which recurses into tableToJson and structToJson for nested values.
 * parseStruct walks JSON keys through parseField, which recurses into parseTable and parseStruct.
 * The one-letter codes in fieldTypeFromCode and fieldTypeToCode must stay in step, since each side
 * decodes what the other writes. Failures on either side surface as DataException.
 */
package app.tabledata;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;

import udr.identifier.api.IdentifierService;
import udr.identifier.api.IdentifierServiceFactory;
import date.period.DateFactory;
import app.tabledata.Struct.FieldType;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonConverter {
    // Keys look like [N]<type code>[<row type code>]_<name>; a leading N marks a null value.
    private static Struct.Field parseField(String name, Object obj) throws DataException {
        try {
            IdentifierService identifierService = IdentifierServiceFactory.create();
            boolean isNull = false;
            // The first underscore splits prefix from name, so names may themselves contain
            // underscores: X_first_name gives prefix X and name first_name. A key with no
            // underscore makes index -1, substring(0, -1) throws, and the catch below turns that
            // into a DataException.
            int index = name.indexOf("_");
            String fieldName = name.substring(index + 1);
            String prefix = name.substring(0, index);
            if (name.startsWith("N")) {
                isNull = true;
                prefix = prefix.substring(1);
            }
            // Only the first prefix letter picks the field type; for TABLE the letters after it
            // name the row type.
            FieldType type = JsonConverter.fieldTypeFromCode(prefix.substring(0, 1));
            Object value = null;
            // Each case keeps an object that already has the target class and otherwise expects
            // the string, array or object form written by putField; a JSON value of another kind
            // fails a cast, and the catch below rewraps that.
            switch (type) {
                case BIGDECIMAL: {
                    if (!isNull) {
                        if (obj instanceof BigDecimal) {
                            value = obj;
                            break;
                        }
                        value = new BigDecimal((String) obj);
                    }
                    break;
                }
                case BOOLEAN: {
                    if (!isNull) {
                        if (obj instanceof Boolean) {
                            value = obj;
                            break;
                        }
                        // Any text other than true, ignoring case, becomes FALSE, so yes or an
                        // empty string read as FALSE rather than failing.
                        value = ((String) obj).equalsIgnoreCase("true") ? Boolean.TRUE : Boolean.FALSE;
                    }
                    break;
                }
                case DATE: {
                    if (!isNull) {
                        if (obj instanceof Date) {
                            value = obj;
                            break;
                        }
                        // Inverse of the DateFactory toTimestamp call that putField uses for
                        // dates.
                        value = DateFactory.fromTimestamp((String) obj).toDate();
                    }
                    break;
                }
                case INTEGER: {
                    if (!isNull) {
                        if (obj instanceof Integer) {
                            value = obj;
                            break;
                        }
                        value = Integer.parseInt((String) obj);
                    }
                    break;
                }
                case STRING: {
                    if (!isNull) {
                        value = (String) obj;
                    }
                    break;
                }
                case TABLE: {
                    if (!isNull) {
                        // Prefix AX yields row type STRING; a bare A leaves an empty row code, and
                        // that, like an unknown one, throws DataException from fieldTypeFromCode.
                        FieldType rowType = JsonConverter.fieldTypeFromCode(prefix.substring(1));
                        if (obj instanceof Table) {
                            value = obj;
                            break;
                        }
                        value = JsonConverter.parseTable((JSONArray) obj, rowType);
                    }
                    break;
                }
                case STRUCT: {
                    if (!isNull) {
                        if (obj instanceof Struct) {
                            value = obj;
                            break;
                        }
                        value = JsonConverter.parseStruct((JSONObject) obj);
                    }
                    break;
                }
                case IDENTIFIER: {
                    if (!isNull) {
                        if (obj instanceof Identifier) {
                            value = obj;
                            break;
                        }
                        // Identifier text is read back with IdentifierService.parse, the
                        // counterpart of the format call in putField.
                        value = identifierService.parse((String) obj);
                    }
                    break;
                }
            }
            // createField checks that the parsed value matches type, so a value of the wrong class
            // fails here.
            return DataFactory.createField(fieldName, type, value);
        } catch (Throwable exc) {
            throw new DataException(exc.getMessage(), exc);
        }
    }

    public static Struct parseStruct(JSONObject obj) throws DataException, JSONException {
        // setField stores each field under its upper-cased name, so keys whose names differ only
        // in case leave a single field behind.
        StructData ret = new StructData();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String name = keys.next();
            ret.setField(JsonConverter.parseField(name, obj.get(name)));
        }
        return ret;
    }

    /**
     * Each element must be an object with exactly one key, carrying its own type prefix. Elements
     * with other key counts are skipped without notice. addRow checks each row against rowType.
     */
    public static Table parseTable(JSONArray tab, FieldType rowType) throws DataException, JSONException {
        TableData ret = new TableData(rowType);
        for (int i = 0; i < tab.length(); ++i) {
            try {
                // A non-object element throws ClassCastException, which the DataException catch
                // below does not handle, so it leaves this method unwrapped.
                JSONObject obj = (JSONObject) tab.get(i);
                JSONArray names = obj.names();
                if (names == null || names.length() != 1) continue;
                // Rows written by tableToJson have keys such as X_ with an empty name; only the
                // parsed value is kept. A null row such as NX_ parses to null, which addRow
                // rejects.
                ret.addRow(JsonConverter.parseField(names.getString(0), obj.get(names.getString(0))).getValue());
            } catch (DataException exc) {
                throw new DataException("Blad podczas konwersji UdrTable na JSONArray", exc);
            }
        }
        return ret;
    }

    private static void putField(JSONObject ret, String name, FieldType type, Object value) throws DataException {
        IdentifierService identifierService = IdentifierServiceFactory.create();
        // typeCode starts as the field's own letter; TABLE appends the row type's letter, and null
        // values get an N prefix below.
        String typeCode = JsonConverter.fieldTypeToCode(type);
        boolean isNull = value == null;
        try {
            Object retValue = value;
            // BIGDECIMAL, INTEGER and STRING reach the default and are written through toString,
            // so 12.50 is written as the string 12.50 and parseField rebuilds it with new
            // BigDecimal.
            switch (type) {
                case BOOLEAN: {
                    if (value != null)
                        retValue = ((Boolean) value).booleanValue() ? "true" : "false";
                    break;
                }
                case DATE: {
                    if (value != null)
                        retValue = DateFactory.fromMillis(((Date) value).getTime()).toTimestamp();
                    break;
                }
                case TABLE: {
                    if (value != null) {
                        retValue = JsonConverter.tableToJson((Table) value);
                        // A table of strings gets the code AX, which parseField splits back into
                        // TABLE with row type STRING.
                        typeCode = typeCode + JsonConverter.fieldTypeToCode(((Table) value).getType());
                    }
                    break;
                }
                case STRUCT: {
                    if (value != null)
                        retValue = JsonConverter.structToJson((Struct) value);
                    break;
                }
                case IDENTIFIER: {
                    if (value != null)
                        retValue = identifierService.format((Identifier) value);
                    break;
                }
                default: {
                    if (value != null)
                        retValue = value.toString();
                    break;
                }
            }
            // A null value keeps its type letter but is written as an empty string, so a null date
            // becomes NT_name with an empty value; a null table gets no row code.
            if (isNull) {
                typeCode = "N" + typeCode;
                retValue = "";
            }
            ret.put(typeCode + "_" + name, retValue);
        } catch (Throwable exc) {
            String message = "Blad podczas przetwarzania na JSON, nazwa: " + name + ", wartosc: " + value;
            throw new DataException(message, exc);
        }
    }

    public static JSONObject structToJson(Struct struct) throws DataException {
        JSONObject ret = new JSONObject();
        // Fields are written in whatever order the struct's iterator yields them.
        Iterator<Struct.Field> iterator = struct.iterator();
        while (iterator.hasNext()) {
            Struct.Field field = iterator.next();
            try {
                JsonConverter.putField(ret, field.getName(), field.getType(), field.getValue());
            } catch (DataException exc) {
                throw new DataException("Blad podczas konwersji UdrStruct na JSONObject", exc);
            }
        }
        return ret;
    }

    private static JSONArray tableToJson(Table tab) throws DataException, JSONException {
        JSONArray ret = new JSONArray();
        for (int i = 0; i < tab.getCount(); ++i) {
            JSONObject obj = new JSONObject();
            try {
                // Each row becomes a one-key object named by the row type code, an underscore and
                // an empty name, such as I_ holding 7, the shape parseTable reads back.
                JsonConverter.putField(obj, "", tab.getType(), tab.getRow(i));
            } catch (DataException exc) {
                throw new DataException("Blad podczas konwersji UdrTable na JSONArray", exc);
            }
            // Indices count up from zero, so each put appends and the JSON order matches the row
            // order.
            ret.put(i, obj);
        }
        return ret;
    }

    /**
     * Matching ignores case, so x also means STRING; any other code, including an empty one,
     * throws DataException.
     */
    private static FieldType fieldTypeFromCode(String code) throws DataException {
        if (code.equalsIgnoreCase("D")) {
            return FieldType.BIGDECIMAL;
        }
        if (code.equalsIgnoreCase("B")) {
            return FieldType.BOOLEAN;
        }
        if (code.equalsIgnoreCase("T")) {
            return FieldType.DATE;
        }
        if (code.equalsIgnoreCase("I")) {
            return FieldType.INTEGER;
        }
        if (code.equalsIgnoreCase("X")) {
            return FieldType.STRING;
        }
        if (code.equalsIgnoreCase("A")) {
            return FieldType.TABLE;
        }
        if (code.equalsIgnoreCase("S")) {
            return FieldType.STRUCT;
        }
        if (code.equalsIgnoreCase("E")) {
            return FieldType.IDENTIFIER;
        }
        throw new DataException("Nieprawidlowy kod typu pola: " + code);
    }

    /**
     * Must stay the inverse of fieldTypeFromCode. A null type throws NullPointerException at the
     * switch.
     */
    private static String fieldTypeToCode(FieldType type) {
        String ret = "";
        switch (type) {
            case BIGDECIMAL: {
                ret = "D";
                break;
            }
            case BOOLEAN: {
                ret = "B";
                break;
            }
            case DATE: {
                ret = "T";
                break;
            }
            case INTEGER: {
                ret = "I";
                break;
            }
            case STRING: {
                ret = "X";
                break;
            }
            case TABLE: {
                ret = "A";
                break;
            }
            case STRUCT: {
                ret = "S";
                break;
            }
            case IDENTIFIER: {
                ret = "E";
                break;
            }
        }
        return ret;
    }
}
