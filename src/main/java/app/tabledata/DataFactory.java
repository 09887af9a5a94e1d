/*
 * Public entry point for building package-private field and null-identifier objects; createField
 * applies FieldImpl's type check.
 */
package app.tabledata;

public class DataFactory {
    public static Struct.Field createField(String name, Struct.FieldType type, Object obj) throws DataException {
        return new FieldImpl(name, type, obj);
    }

    public static Identifier createNullIdentifier() {
        return new NullIdentifier();
    }
}
