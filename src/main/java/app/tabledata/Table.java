/*
 * Read-only view of a list of rows sharing one declared FieldType.
 */
package app.tabledata;

import app.tabledata.Struct.FieldType;

public interface Table {
    public Object getRow(int index);

    public FieldType getType();

    public int getCount();
}
