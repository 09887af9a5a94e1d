package udr.identifier.impl;

import app.tabledata.DataException;
import app.tabledata.Identifier;

/**
 * Identifier codec.
 *
 */
public interface IdentifierCodec {
	/**
	 * String to identifier.
	 * @param input String.
	 * @return Identifier.
	 * @throws DataException Invalid string.
	 */
	public Identifier parse(String input) throws DataException;
	/**
	 * Identifier to string.
	 * @param input Identifier.
	 * @return String.
	 * @throws DataException Invalid identifier.
	 */
	public String format(Identifier input) throws DataException;
}
