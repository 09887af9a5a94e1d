/*
 * Returns a new UdrIdentifierCodec on every call; nothing is cached.
 */
package udr.identifier.impl;

/**
 * Identifier codec factory.
 *
 */
public class UdrIdentifierCodecFactory {
	public static IdentifierCodec create() {
		return new UdrIdentifierCodec();
	}
}
