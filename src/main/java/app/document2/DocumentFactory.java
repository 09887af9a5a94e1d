package app.document2;

import app.tabledata.DataException;
import app.tabledata.Struct;

/**
 * Services for creating entities of type 'Document'.
 * 
 */
public class DocumentFactory {

	// region Document factory

	/**
	 * Create an instance of a class implementing 'Document' interface.
	 * 
	 * @param data
	 *            the document's fields, as read from typed JSON
	 * @return a new instance of a class implementing 'Document' interface.
	 * @throws DataException 
	 */
	public static Document create(Struct data) throws DataException {
		// DocumentImpl is package-private, so code outside this package builds documents here.
		// Parsing errors propagate as DataException.
		return new DocumentImpl(data);
	}

	/// endregion
}
