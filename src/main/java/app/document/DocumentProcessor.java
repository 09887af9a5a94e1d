/*
 * Declares a document handler contract: fixed integer codes for document types and for the
 * relations between documents, plus three abstract operations, flush, count over an array of
 * filters, and rewrite with a section and a name. Each DocumentType may point at one
 * ReceiptRelation, so a type code can be mapped to its relation code.
 */
package app.document;

import app.document.filter.DocumentFilter;
import app.res.AppStrings;

public interface DocumentProcessor {
	/**
	 * Each constant stores a fixed integer code; the codes skip 18, 20 and 23 to 26, and
	 * rtrXX_Unknown stands apart at 9999.
	 */
	public enum ReceiptRelation {
		rtr00_default(0),
		rtr01_invoiceToReceipt(1),
		rtr02_refundToReciept(2),
		rtr03_cashTransferToRefund(3),
		rtr04_formulaToReceipt(4),
		rtr05_formulaCorrectiveToRefund(5),
		rtr06_reclamationForReceipt(6),
		rtr07_returnForDocument(7),
		rtr08_packagesRotationToReceipt(8),
		rtr09_temporaryDocumentToReceipt(9),
		rtr10_previousVersionToReceipt(10),
		rtr11_safeCloseToOpen(11),
		rtr12_safeInventoryPayIn(12),
		rtr13_safeInventoryPayOut(13),
		rtr14_frozenToFrozen(14),
		rtr15_refundToReclamation(15),
		rtr16_receiptToFrozen(16),
		rtr17_invoiceToFrozen(17),
		rtr19_cashierShiftsGroup(19),
		rtr21_invoiceCorrectionToInvoice(21),
		rtr22_receiptToOrder(22),
		rtr27_documentToDocument(27),
		rtrXX_Unknown(9999);

		private final int code;
		private ReceiptRelation(int code) {this.code = code;}
	}


	/**
	 * Codes fall in three bands: up to 36, from 1001, and from 5001, with dtUnknown at 9999. Only
	 * dtReceipt, dtReturnToReceipt, dtInvoiceFromReceipt, dtInvoice and dtInvoiceCorrection carry
	 * a relation; the rest pass null. The group is an int taken from AppStrings, and many types
	 * share AppStrings.otherDocument.
	 */
	public enum DocumentType {
		dtReceipt(1, ReceiptRelation.rtr16_receiptToFrozen, AppStrings.receipt),
		dtCashIn(3, null, AppStrings.cashIn),
		dtCashOut(4, null, AppStrings.cashOut),
		dtDocumentOnOpen(5, null, AppStrings.otherDocument),
		dtDocumentOnClose(6, null, AppStrings.otherDocument),
		dtReturnToReceipt(8, ReceiptRelation.rtr02_refundToReciept, AppStrings.returnToReceipt),
		dtInvoiceFromReceipt(9, ReceiptRelation.rtr01_invoiceToReceipt, AppStrings.invoiceFromReceipt),
		dtReceiptExternalRelease(13, null, AppStrings.otherDocument),
		dtFrozenReceipt(20, null, AppStrings.frozenReceipt),
		dtInvoice(29, ReceiptRelation.rtr17_invoiceToFrozen, AppStrings.invoice),
		dtInvoiceCorrection(30, ReceiptRelation.rtr21_invoiceCorrectionToInvoice, AppStrings.invoiceCorrection),
		dtDocumentOnCloseGroup(32, null, AppStrings.otherDocument),
		dtOrderFromCustomer(33, null, AppStrings.otherDocument),
		dtFrozenInventory(36, null, AppStrings.otherDocument),

		dtDeliveryExternal(1001, null, AppStrings.deliveryExternal),

		dtOrderInternal(1003, null, AppStrings.otherDocument),
		dtInventory(1005, null, AppStrings.otherDocument),
		dtReturnToSupplier(1010, null, AppStrings.otherDocument),
		dtOrderExternal(1012, null, AppStrings.otherDocument),
		dtWZ(1015, null, AppStrings.otherDocument),
		dtBO(1022, null, AppStrings.otherDocument),
		dtMW(1023, null, AppStrings.otherDocument),
		dtReceiptAdvance(1025, null, AppStrings.otherDocument),
		dtMP(1026, null, AppStrings.otherDocument),
		dtPW(1027, null, AppStrings.otherDocument),
		dtMMW(1028, null, AppStrings.otherDocument),
		dtMMP(1029, null, AppStrings.otherDocument),
		dtReturnFromCustomer(1031, null, AppStrings.otherDocument),
		dtSms(5001, null, AppStrings.otherDocument),
		dtKitchenOrder(5010, null, AppStrings.otherDocument),
		dtLocation(5020, null, AppStrings.otherDocument),

		dtUnknown(9999, null, AppStrings.otherDocument);

		private final int code;
		private final ReceiptRelation relation;
		private final int group;
		
		private DocumentType(int typeCode, ReceiptRelation relation, int group) {
			this.code = typeCode;
			this.relation = relation;
			this.group = group;
		}

		/**
		 * Returns the integer that DocumentFilters.forDocumentTypes joins into its filter value,
		 * for example 29 for dtInvoice.
		 */
		public int getCode() {
			return code;
		}
	}


	void flush();

	/**
	 * Each filter exposes a FilterType and a value, such as those built by CommonFilter and
	 * DocumentFilters.
	 */
	int count(DocumentFilter[] filters);

	public String rewrite(String section, String name);
}
