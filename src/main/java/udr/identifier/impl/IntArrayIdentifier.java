/*
 * An identifier made of an ordered int array that is copied on construction, and it compares only
 * with other IntArrayIdentifier instances.
 */
package udr.identifier.impl;

import app.tabledata.DataException;
import app.tabledata.Identifier;

import java.util.Arrays;

class IntArrayIdentifier implements Identifier {
	private int[] values = null;
	
	public IntArrayIdentifier(int[] values) {
		// The copy keeps later changes to the caller's array out of this identifier.
		this.values = new int[values.length];
		for (int i = 0; i < values.length; i++)
			this.values[i] = values[i];
	}
	@Override
	public int compareTo(Identifier id2) throws DataException {
		int result = 0;
		if (!(id2 instanceof IntArrayIdentifier))
			throw new DataException("Nieprawidłowa klasa identyfikatora: " + id2.getClass() + 
										", oczekiwana: " + IntArrayIdentifier.class);
		IntArrayIdentifier id2ia = (IntArrayIdentifier)id2;
		// Length decides first, so [9] is less than [1, 2]. Equal lengths compare element by
		// element, so [1, 3] is greater than [1, 2].
		if (this.values.length > id2ia.values.length)
			result = 1;
		else if (this.values.length < id2ia.values.length)
			result = -1;
		else
			for (int i = 0; i < values.length; i++) {
				if (values[i] < id2ia.values[i]) {
					result = -1;
					break;
				}
				else if (values[i] > id2ia.values[i]) {
					result = 1;
					break;
				}
			}
		return result;
	}
	@Override
	public boolean isNull() {
		return false;
	}

	public String asString() {
		return toString(); 
	}
	
	/**
	 * Returns the internal array itself, not a copy.
	 */
	int[] getValues() {
		return values;
	}
	@Override
	public boolean equals(Object obj) {
		// Equal to another array identifier holding the same values in the same order.
		return (obj instanceof IntArrayIdentifier) && Arrays.equals(values, ((IntArrayIdentifier)obj).values);
	}
	@Override
	public int hashCode() {
		// Equal arrays give equal colon-joined text, which keeps hashCode consistent with equals.
		return asString().hashCode();
	}
	@Override
	public String toString() {
		String result = "";
		// Joins the values with colons and no trailing separator: [1, 2] gives 1:2, and an empty
		// array gives an empty string.
		for (int i = 0; i < values.length; i++) {
			if (i > 0)
				result += ":";
			result += new Integer(values[i]).toString();
		}
		return result;
	}
}
