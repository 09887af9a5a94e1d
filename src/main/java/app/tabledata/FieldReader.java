/*
 * Reads a named value of an expected type from a struct without throwing. getField returns null
 * when the field is absent, holds null, or holds a value of another class, and it logs any
 * exception to System.err before returning null. BIGDECIMAL and DATE values are passed through
 * Decimals.of and DateFactory.fromDate, so callers get those results rather than the stored
 * objects. getStringOrDefault and getStringField build on getField for the string case.
 */
package app.tabledata;

import app.math.decimal.Decimals;
import date.period.DateFactory;

import java.math.BigDecimal;
import java.util.Date;

public class FieldReader {
    private static Identifier nullIdentifier = new NullIdentifier();

    public static Object getField(Struct struct, String name, Struct.FieldType type) {
        Object ret = null;
        try {
            // Checked first so a present-but-null field returns null before the switch; an absent
            // field falls through, and each case's hasField test leaves ret null.
            if (struct.hasField(name) && struct.getObject(name) == null) {
                return null;
            }
            switch (type) {
                case BIGDECIMAL: {
                    if (struct.hasField(name) && struct.getObject(name) instanceof BigDecimal) {
                        // The stored BigDecimal is not returned as is but handed to Decimals.of.
                        ret = Decimals.of(struct.getBigDecimal(name));
                    }
                    break;
                }
                case BOOLEAN: {
                    if (struct.hasField(name) && struct.getObject(name) instanceof Boolean) {
                        ret = struct.getBoolean(name);
                    }
                    break;
                }
                case DATE: {
                    if (struct.hasField(name) && struct.getObject(name) instanceof Date) {
                        ret = DateFactory.fromDate(struct.getDate(name));
                    }
                    break;
                }
                case IDENTIFIER: {
                    if (struct.hasField(name) && struct.getObject(name) instanceof Identifier) {
                        ret = struct.getIdentifier(name);
                    }
                    break;
                }
                case INTEGER: {
                    // Only a value stored as Integer qualifies; a BigDecimal in the field gives
                    // null here even though StructData.getInteger would convert it.
                    if (struct.hasField(name) && struct.getObject(name) instanceof Integer) {
                        ret = struct.getInteger(name);
                    }
                    break;
                }
                case STRING: {
                    if (struct.hasField(name) && struct.getObject(name) instanceof String) {
                        ret = struct.getString(name);
                    }
                    break;
                }
                case STRUCT: {
                    if (struct.hasField(name) && struct.getObject(name) instanceof Struct) {
                        ret = struct.getStruct(name);
                    }
                    break;
                }
                case TABLE: {
                    if (struct.hasField(name) && struct.getObject(name) instanceof Table) {
                        ret = struct.getTable(name);
                    }
                    break;
                }
                default: {
                    System.err.println("Nieobsługiwany typ pola: " + type.name());
                    break;
                }
            }
        } catch (DataException exc) {
            System.err.println("Nieoczekiwany błąd w FieldReader.getField: " + exc.getMessage());
            exc.printStackTrace(System.err);
            return null;
        } catch (Throwable e) {
            System.err.println("Nieoczekiwany błąd w FieldReader.getField: " + e.getMessage());
            e.printStackTrace(System.err);
            return null;
        }
        return ret;
    }

    public static String getStringField(Struct struct, String name) {
        return getStringOrDefault(struct, name, "");
    }

    public static String getStringOrDefault(Struct struct, String name, String defaultValue) {
        // getField with STRING yields only a String or null, so this cast does not fail.
        String ret = (String) getField(struct, name, Struct.FieldType.STRING);
        // Absent, null and non-string fields all fall back to defaultValue; getStringField passes
        // an empty string.
        if (ret == null) {
            return defaultValue;
        }
        return ret;
    }
}
