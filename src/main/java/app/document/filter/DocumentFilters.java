/*
 * Builds immutable document filters that pair a FilterType with a string value: either a
 * comma-joined list of document type codes or a single 1 or 0 flag.
 */
package app.document.filter;

import app.document.DocumentProcessor.DocumentType;

public class DocumentFilters implements DocumentFilter {
	/**
	 * Joins each type's code and drops the final comma, so dtReceipt and dtInvoice give "1,29";
	 * passing no types gives an empty string.
	 */
	public static DocumentFilter forDocumentTypes(DocumentType... types) {
		StringBuilder sb = new StringBuilder();
		for (DocumentType type : types)
			sb.append(type.getCode() + ",");
			
		if (sb.toString().endsWith(","))
			sb.deleteCharAt(sb.length() - 1);

		return new DocumentFilters(FilterType.DOCUMENT_TYPE, sb.toString());
	}

	/**
	 * True becomes "1" and false "0"; forNielsenDoNotExportAnymore encodes its flag the same way.
	 */
	public static DocumentFilters forNielsenExported(boolean wantExported) {
		StringBuilder sb = new StringBuilder().append(wantExported ? 1 : 0);
		return new DocumentFilters(FilterType.DOCUMENT_NIELSEN_EXPORTED, sb.toString());
	}

	public static DocumentFilters forNielsenDoNotExportAnymore(boolean wantDoNotExportAnymore) {
		StringBuilder sb = new StringBuilder().append(wantDoNotExportAnymore ? 1 : 0);
		return new DocumentFilters(FilterType.DOCUMENT_NIELSEN_DO_NOT_EXPORT_ANYMORE, sb.toString());
	}

	private final FilterType type;
	private final Object value;

	private DocumentFilters(FilterType type, Object value) {
		this.type = type;
		this.value = value;
	}

	@Override
	public FilterType getType() {
		return type;
	}

	@Override
	public Object getValue() {
		return value;
	}
}
