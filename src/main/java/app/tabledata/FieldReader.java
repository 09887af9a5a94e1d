package app.tabledata;

import app.math.decimal.Decimals;
import date.period.DateFactory;

import java.math.BigDecimal;
import java.util.Date;

public class FieldReader {
    private static Identifier nullIdentifier = new NullIdentifier();

    /**
     * Returns null for a missing field, a stored null, a value of another type, or any error;
     * errors are printed to stderr, never thrown. BIGDECIMAL and DATE results are converted
     * through Decimals and DateFactory, so they are not the stored objects.
     */
    public static Object getField(Struct udrns, String name, Struct.FieldType type) {
        Object ret = null;
        try {
            // A stored null returns here, before the type is checked.
            if (udrns.hasField(name) && udrns.getObject(name) == null) {
                return null;
            }
            switch (type) {
                case BIGDECIMAL: {
                    if (udrns.hasField(name) && udrns.getObject(name) instanceof BigDecimal) {
                        ret = Decimals.of(udrns.getBigDecimal(name));
                    }
                    break;
                }
                case BOOLEAN: {
                    if (udrns.hasField(name) && udrns.getObject(name) instanceof Boolean) {
                        ret = udrns.getBoolean(name);
                    }
                    break;
                }
                case DATE: {
                    if (udrns.hasField(name) && udrns.getObject(name) instanceof Date) {
                        ret = DateFactory.fromDate(udrns.getDate(name));
                    }
                    break;
                }
                case IDENTIFIER: {
                    if (udrns.hasField(name) && udrns.getObject(name) instanceof Identifier) {
                        ret = udrns.getIdentifier(name);
                    }
                    break;
                }
                case INTEGER: {
                    // A BigDecimal stored as INTEGER yields null here, though getInteger would
                    // convert it.
                    if (udrns.hasField(name) && udrns.getObject(name) instanceof Integer) {
                        ret = udrns.getInteger(name);
                    }
                    break;
                }
                case STRING: {
                    if (udrns.hasField(name) && udrns.getObject(name) instanceof String) {
                        ret = udrns.getString(name);
                    }
                    break;
                }
                case STRUCT: {
                    if (udrns.hasField(name) && udrns.getObject(name) instanceof Struct) {
                        ret = udrns.getStruct(name);
                    }
                    break;
                }
                case TABLE: {
                    if (udrns.hasField(name) && udrns.getObject(name) instanceof Table) {
                        ret = udrns.getTable(name);
                    }
                    break;
                }
                default: {
                    System.err.println("Nieobsługiwany typ pola: " + type.name());
                    break;
                }
            }
        } catch (DataException exc) {
            System.err.println("Nieoczekiwany błąd w UdrGetter.getField: " + exc.getMessage());
            exc.printStackTrace(System.err);
            return null;
        } catch (Throwable e) {
            System.err.println("Nieoczekiwany błąd w UdrGetter.getField: " + e.getMessage());
            e.printStackTrace(System.err);
            return null;
        }
        return ret;
    }

    /**
     * Missing, null or non-string fields read as the empty string.
     */
    public static String getStringField(Struct udrns, String name) {
        return getStringOrDefault(udrns, name, "");
    }

    public static String getStringOrDefault(Struct udrns, String name, String defaultValue) {
        // The cast holds because the STRING branch yields only a String or null.
        String ret = (String) getField(udrns, name, Struct.FieldType.STRING);
        if (ret == null) {
            return defaultValue;
        }
        return ret;
    }
}
