/*
 * Checked exception for document operations that adds no fields or constructors of its own.
 */
package app.document;

public class DocumentException extends Exception {}
