/*
 * An identifier wrapping one int, ordered numerically, and it compares only with other
 * IntIdentifier instances.
 */
package udr.identifier.impl;

import app.tabledata.DataException;
import app.tabledata.Identifier;

class IntIdentifier implements Identifier {
	private int value = 0;
	IntIdentifier(int value) {
		this.value = value;
	}
	@Override
	public int compareTo(Identifier id2) throws DataException {
		int result = 0;
		// Another identifier class raises DataException instead of returning an order.
		if (!(id2 instanceof IntIdentifier))
			throw new DataException("Nieprawidłowa klasa identyfikatora: " + id2.getClass() + 
										", oczekiwana: " + IntIdentifier.class);
		IntIdentifier id2int = (IntIdentifier)id2;
		// Explicit comparisons give -1, 0 or 1 without the overflow that subtracting could cause,
		// for example MIN_VALUE against 1.
		if (value < id2int.value)
			result = -1;
		else if (value > id2int.value)
			result = 1;
		return result;
	}
	@Override
	public boolean isNull() {
		return false;
	}
	int getValue() {
		return value;
	}
	@Override
	public boolean equals(Object obj) {
		return (obj instanceof IntIdentifier) && value == ((IntIdentifier)obj).value;
	}
	@Override
	public int hashCode() {
		return value;
	}
	@Override
	public String toString() {
		return new Integer(value).toString();
	}
}
