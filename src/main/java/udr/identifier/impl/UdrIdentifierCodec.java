package udr.identifier.impl;

import app.tabledata.DataException;
import app.tabledata.DataFactory;
import app.tabledata.Identifier;

class UdrIdentifierCodec implements IdentifierCodec {
	private String stringClassName = "pl.com.galnolix.udridfactory.TUdrIdForString";
	private String intClassName = "pl.com.galnolix.udridfactory.TUdrIdForInt";
	private String intArrayClassName = "pl.com.galnolix.udridfactory.TUdrIdForIntTab";
	private String nullClassName = "pl.com.galnolix.udr.TNullIdentifier";
	@Override
	public Identifier parse(String input) throws DataException {
		Identifier result = null;
		// The input must be "className|value". Only the first "|" splits, so an empty value and any
		// "|" inside the value are kept, and whatever format writes parses back. A null input raises
		// NullPointerException.
		String[] elements = input.split("\\|", 2);
		if (elements.length != 2)
			throw new DataException("Nieprawidłowa format identyfikatora: " + input);
		String idClassName = elements[0];
		String idValue = elements[1];
		// Class names are matched ignoring case.
		if (idClassName.compareToIgnoreCase(intClassName) == 0) {
			// A non-numeric value raises DataException, as any other malformed input does.
			try {
				result = createIntIdentifier(new Integer(idValue));
			} catch (NumberFormatException e) {
				throw new DataException("Nieprawidłowa wartość identyfikatora: " + input, e);
			}
		}
		else if (idClassName.compareToIgnoreCase(intArrayClassName) == 0) {
			// split drops trailing empty parts, so the trailing colon written by format is
			// ignored: "1:2:" parses as [1, 2]. An empty value is an empty array.
			String[] values = idValue.isEmpty() ? new String[0] : idValue.split(":");
			int[] intValues = new int[values.length];
			try {
				for (int i = 0; i < values.length; i++)
					intValues[i] = new Integer(values[i]);
			} catch (NumberFormatException e) {
				throw new DataException("Nieprawidłowa wartość identyfikatora: " + input, e);
			}
			result = createIntArrayIdentifier(intValues);
		}
		else if (idClassName.compareToIgnoreCase(stringClassName) == 0) {
			result = createStringIdentifier(idValue);
		}
		else if (idClassName.compareToIgnoreCase(nullClassName) == 0) {
			// The value part is not read here.
			result = createNullIdentifier();
		}
		else
			throw new DataException("Nieprawidłowa nazwa klasy: " + idClassName);
		return result;
	}
	@Override
	public String format(Identifier identifier) throws DataException {
		String className = "";
		String idString = "";
		// The type checks run before isNull, so only an identifier of none of the three types
		// reaches the null branch.
		if (identifier instanceof StringIdentifier) {
			className = stringClassName;
			idString = extractString(identifier);
		}
		else if (identifier instanceof IntIdentifier) { 
			className = intClassName;
			idString = new Integer(extractInt(identifier)).toString();
		}
		else if (identifier instanceof IntArrayIdentifier) {
			className = intArrayClassName;
			int[] values = extractIntArray(identifier);
			idString = "";
			// Each value is followed by a colon: [1, 2] gives "1:2:". An empty array gives nothing
			// after the pipe, which parse reads back as an empty array.
			for (int i = 0; i < values.length; i++) {
				idString += (values[i]);
				idString += ":";
			}
		}
		else if (identifier.isNull()) {
			className = nullClassName;
			// This is a non-empty placeholder, so parse still finds two parts.
			idString = "<null>";
		}
		else
			throw new DataException("Nieprawidłowa klasa identyfikatora: " + identifier.getClass());
		return className + "|" + idString;
	}
	public Identifier createIntIdentifier(int value) {
		return new IntIdentifier(value);
	}
	public Identifier createIntArrayIdentifier(int[] values) {
		return new IntArrayIdentifier(values);
	}
	public Identifier createStringIdentifier(String value) {
		return new StringIdentifier(value);
	}
	public Identifier createNullIdentifier() {
		return DataFactory.createNullIdentifier();
	}
	public int extractInt(Identifier identifier) throws DataException {
		if (!(identifier instanceof IntIdentifier))
			throw new DataException("Nieprawidłowa klasa identyfikatora: " + identifier.getClass() + 
									", oczekiwana: " + UdrIdentifierCodec.class);
		return ((IntIdentifier)identifier).getValue();
	}
	public int[] extractIntArray(Identifier identifier) throws DataException {
		if (!(identifier instanceof IntArrayIdentifier))
			throw new DataException("Nieprawidłowa klasa identyfikatora: " + identifier.getClass() + 
									", oczekiwana: " + UdrIdentifierCodec.class);
		return ((IntArrayIdentifier)identifier).getValues();
	}
	public String extractString(Identifier identifier) throws DataException {
		if (!(identifier instanceof StringIdentifier))
			throw new DataException("Nieprawidłowa klasa identyfikatora: " + identifier.getClass() + 
									", oczekiwana: " + UdrIdentifierCodec.class);
		return ((StringIdentifier)identifier).getValue();
	}
}
