package udr.identifier.api;

import app.tabledata.DataException;
import app.tabledata.Identifier;

/**
 * Identifier service.
 *
 */
public interface IdentifierService {
	/**
	 * Parses identifier string representation.
	 * @param identifier Identifier string representation.
	 * @return Identifier.
	 * @throws DataException Invalid identifier.
	 */
	public Identifier parse(String identifier) throws DataException;
	/**
	 * Formats identifier as its string representation.
	 * @param identifier Identifier.
	 * @return String representation.
	 * @throws DataException Invalid identifier.
	 */
	public String format(Identifier identifier) throws DataException;
}
