/*
 * Implements IdentifierService by passing parse and format unchanged to the codec given at
 * construction, so codec exceptions reach the caller as they are.
 */
package udr.identifier.api;

import app.tabledata.DataException;
import app.tabledata.Identifier;
import udr.identifier.impl.IdentifierCodec;

/**
 * Identifier service.
 *
 */
class DelegatingIdentifierService implements IdentifierService {
	private IdentifierCodec codec = null;
	/**
	 * Creates service.
	 * @param codec Identifier codec.
	 */
	DelegatingIdentifierService(IdentifierCodec codec) {
		this.codec = codec;
	}
	@Override
	public Identifier parse(String identifier) throws DataException {
		return codec.parse(identifier);
	}
	@Override
	public String format(Identifier identifier) throws DataException {
		return codec.format(identifier);
	}
}
