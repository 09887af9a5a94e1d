/*
 * An identifier wrapping a string, ordered by String.compareTo, and it compares only with other
 * StringIdentifier instances.
 */
package udr.identifier.impl;

import app.tabledata.DataException;
import app.tabledata.Identifier;

class StringIdentifier implements Identifier {
	
	private String value = new String("");

	public StringIdentifier(String value) {
		// A null argument raises NullPointerException here, so value is never null afterwards.
		this.value = new String(value);
	}

	@Override
	public int compareTo(Identifier id2) throws DataException {
		int result = 0;
		if (!(id2 instanceof StringIdentifier))
			throw new DataException("Nieprawidłowa klasa identyfikatora: " + id2.getClass() +
										", oczekiwana: " + StringIdentifier.class);
		StringIdentifier id2str = (StringIdentifier)id2;
		// Lexicographic and case-sensitive by UTF-16 code units, so "B" sorts before "a".
		result = value.compareTo(id2str.value);
		return result;
	}

	@Override
	public boolean isNull() {
		return false;
	}

	public String asString() {
		return toString(); 
	}
	
	String getValue() {
		return new String(value);
	}
	@Override
	public boolean equals(Object obj) {
		return (obj instanceof StringIdentifier) && value.equals(((StringIdentifier)obj).value);
	}
	@Override
	public int hashCode() {
		// asString returns the same text that equals compares, so equal identifiers share a hash
		// code.
		return asString().hashCode();
	}
	@Override
	public String toString() {
		return new String(value);
	}
}
