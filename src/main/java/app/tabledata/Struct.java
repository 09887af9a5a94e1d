/*
 * Read contract for a record of named, typed fields. It offers typed getters that may throw
 * DataException, hasField to test for presence, and an iterator of Field triples holding a name, a
 * FieldType and a value. FieldType lists the eight kinds of value that a field or a table row may
 * hold.
 */
package app.tabledata;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;

public interface Struct {
    public String getString(String name) throws DataException;

    public Object getObject(String name) throws DataException;

    public boolean hasField(String name);

    public BigDecimal getBigDecimal(String name) throws DataException;

    public Integer getInteger(String name) throws DataException;

    public enum FieldType
    {
        IDENTIFIER,
        DATE,
        BIGDECIMAL,
        BOOLEAN,
        INTEGER,
        STRING,
        STRUCT,
        TABLE
    }

    public interface Field
    {
        public String getName();

        public FieldType getType();

        public Object getValue();
    }

    public Iterator<Field> iterator();

    public Identifier getIdentifier(String name) throws DataException;

    public Table getTable(String name) throws DataException;

    public Struct getStruct(String name) throws DataException;

    public Date getDate(String name) throws DataException;

    public Boolean getBoolean(String name) throws DataException;
}
