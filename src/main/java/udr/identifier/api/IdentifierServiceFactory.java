/*
 * Each call builds a new service around a fresh codec from UdrIdentifierCodecFactory.
 */
package udr.identifier.api;

import udr.identifier.impl.UdrIdentifierCodecFactory;

/**
 * Identifier services factory.
 *
 */
public class IdentifierServiceFactory {
	public static IdentifierService create() {
		return new DelegatingIdentifierService(UdrIdentifierCodecFactory.create());
	}
}
