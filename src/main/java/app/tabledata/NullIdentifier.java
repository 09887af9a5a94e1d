/*
 * Identifier for no value: isNull is true, compareTo returns 0 against other null identifiers and
 * -1 otherwise, and it prints as an empty string.
 */
package app.tabledata;

class NullIdentifier implements Identifier {
    @Override
    public int compareTo(Identifier identifier) {
        if (identifier.isNull()) {
            return 0;
        }
        return -1;
    }

    @Override
    public boolean isNull() {
        return true;
    }

    @Override
    public String toString() {
        return "";
    }
}
