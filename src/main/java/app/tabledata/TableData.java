/*
 * Holds an ordered list of values that all match one FieldType fixed at construction. addRow runs
 * checkType before it appends, so every stored row is an instance of the class that type names.
 * Rows can only be appended and then read back by index.
 */
package app.tabledata;

import app.tabledata.Struct.FieldType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

public class TableData implements Table {
    private Struct.FieldType type = null;
    private ArrayList<Object> rows = null;

    public TableData(FieldType type) {
        this.type = type;
        this.rows = new ArrayList<Object>();
    }

    /**
     * isInstance is false for null, so a null row is rejected for every type, while subclasses
     * pass, such as java.sql.Timestamp for DATE. A null declared type throws NullPointerException
     * at the switch.
     */
    private void checkType(Object object) throws DataException {
        switch (this.type) {
            case BIGDECIMAL: {
                if (!(BigDecimal.class.isInstance(object))) {
                    throw new DataException("Typ elementu niezgodny z zadeklarowanym, oczekiwano: BigDecimal");
                }
                return;
            }
            case BOOLEAN: {
                if (!(Boolean.class.isInstance(object))) {
                    throw new DataException("Typ elementu niezgodny z zadeklarowanym, oczekiwano: Boolean");
                }
                return;
            }
            case DATE: {
                if (!(Date.class.isInstance(object))) {
                    throw new DataException("Typ elementu niezgodny z zadeklarowanym, oczekiwano: Date");
                }
                return;
            }
            case IDENTIFIER: {
                if (!(Identifier.class.isInstance(object))) {
                    throw new DataException("Typ elementu niezgodny z zadeklarowanym, oczekiwano: UdrIdentifier");
                }
                return;
            }
            case INTEGER: {
                if (!(Integer.class.isInstance(object))) {
                    throw new DataException("Typ elementu niezgodny z zadeklarowanym, oczekiwano: Integer");
                }
                return;
            }
            case STRING: {
                if (!(String.class.isInstance(object))) {
                    throw new DataException("Typ elementu niezgodny z zadeklarowanym, oczekiwano: String");
                }
                return;
            }
            case STRUCT: {
                if (!(Struct.class.isInstance(object))) {
                    throw new DataException("Typ elementu niezgodny z zadeklarowanym, oczekiwano: UdrStruct");
                }
                return;
            }
            case TABLE: {
                if (!(Table.class.isInstance(object))) {
                    throw new DataException("Typ elementu niezgodny z zadeklarowanym, oczekiwano: UdrTable");
                }
                return;
            }
        }
    }

    @Override
    public Object getRow(int index) {
        // Valid indices run from 0 to getCount() - 1, so an empty table rejects index 0 with
        // IndexOutOfBoundsException.
        if (index < 0 || index >= this.rows.size()) {
            throw new IndexOutOfBoundsException();
        }
        return this.rows.get(index);
    }

    @Override
    public FieldType getType() {
        return this.type;
    }

    public void addRow(Object object) throws DataException {
        // checkType runs first, so a rejected row leaves the table unchanged.
        this.checkType(object);
        this.rows.add(object);
    }

    @Override
    public int getCount() {
        return this.rows.size();
    }
}
