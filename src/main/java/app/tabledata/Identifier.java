/*
 * Comparable identifier that can report whether it stands for no value.
 */
package app.tabledata;

public interface Identifier {
    public abstract int compareTo(Identifier identifier) throws DataException;

    public boolean isNull();
}
