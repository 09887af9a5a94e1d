/*
 * Pairs a name and a declared FieldType with a value that is checked when the field is built. A
 * non-null value must be an instance of the class its type names, or the constructor throws
 * DataException; null is accepted for every type. The class has no setters, so a built field keeps
 * the name, type and value it was given. Instances come through DataFactory.createField, which
 * JsonConverter calls for each parsed field.
 */
package app.tabledata;

import app.tabledata.Struct.Field;
import app.tabledata.Struct.FieldType;

import java.math.BigDecimal;
import java.util.Date;

class FieldImpl implements Field {
    private Object value = null;
    private String name = "";
    private FieldType type;

    FieldImpl(String name, FieldType type, Object value) throws DataException {
        this.name = name;
        this.type = type;
        // The value is stored before it is checked, but a failed check throws out of the
        // constructor, so no FieldImpl is returned holding a mismatched value.
        this.value = value;
        if (value != null) {
            // A null type with a non-null value throws NullPointerException at this switch rather
            // than DataException. Subclasses pass the checks, so any Struct or Table
            // implementation is accepted. The name is not checked and may be null.
            switch (type) {
                case BIGDECIMAL: {
                    if (!(value instanceof BigDecimal)) {
                        throw new DataException("Typ obiektu nie jest BigDecimal");
                    }
                    break;
                }
                case BOOLEAN: {
                    if (!(value instanceof Boolean)) {
                        throw new DataException("Typ obiektu nie jest Boolean");
                    }
                    break;
                }
                case DATE: {
                    if (!(value instanceof Date)) {
                        throw new DataException("Typ obiektu nie jest Date");
                    }
                    break;
                }
                case IDENTIFIER: {
                    if (!(value instanceof Identifier)) {
                        throw new DataException("Typ obiektu nie jest UdrIdentifier");
                    }
                    break;
                }
                case INTEGER: {
                    if (!(value instanceof Integer)) {
                        throw new DataException("Typ obiektu nie jest Integer");
                    }
                    break;
                }
                case STRING: {
                    if (!(value instanceof String)) {
                        throw new DataException("Typ obiektu nie jest String");
                    }
                    break;
                }
                case STRUCT: {
                    if (!(value instanceof Struct)) {
                        throw new DataException("Typ obiektu nie jest UdrStruct");
                    }
                    break;
                }
                case TABLE: {
                    if (!(value instanceof Table)) {
                        throw new DataException("Typ obiektu nie jest UdrTable");
                    }
                    break;
                }
            }
        }
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public FieldType getType() {
        return this.type;
    }

    @Override
    public Object getValue() {
        return this.value;
    }
}
