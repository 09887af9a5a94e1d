/*
 * Defines an order document and its lines (DocumentItem) as read-only views: creation and update
 * times, table and order numbers, flags, the active lines, the lines already done, and a JSON
 * form. The only mutator is markChanged. DocumentImpl's matches calls it on the newer document
 * when it finds a difference. The nested enums name a document's status and each line's type and
 * write mode.
 */
package app.document2;

import app.math.decimal.Quantity;
import date.period.CalendarDate;
import app.tabledata.DataException;
import app.tabledata.Identifier;
import app.tabledata.Struct;

import java.util.UUID;

public interface Document {

	public CalendarDate getCreation();

	public boolean isChanged();

	public boolean isKitchenCommentChanged();

	public String getGastroTableNo();

	public boolean isPrinted();

	public String getOrderNo();

	public int getItemCount();

	public DocumentItem getItem(int i);

	/**
	 * Compares this document with a newer version of the same order. DocumentImpl returns false at
	 * the first difference and usually calls markChanged on the argument first.
	 */
	public boolean matches(Document doc);

	public Identifier getDocId();

	public Struct toJson() throws DataException;

	public CalendarDate getLastUpdate();

	public boolean isDeleted();

	/**
	 * Lines already completed, kept apart from the active lines counted by getItemCount and
	 * reached through getItem.
	 */
	public DocumentItem[] getItemsDone();

	public String getKitchenComment();

	public String getUserName();

	public int getKasaId();

	/**
	 * Sets the flag that isChanged reports. Nothing on this interface clears it again.
	 */
	public void markChanged();

	enum DocumentStatus {
		DOC_OPEN, DOC_WRITE_NORMAL, DOC_CANCELED, DOC_RETURN;
	}

	/**
	 * One line of a document.
	 */
	interface DocumentItem {
		
		public String getDescription4();

		public String getVariant();

		public String getDescription3();

		public String getName();

		public String[] getAttributes();

		public boolean isVariant();

		public int getPosition();
		
		public boolean isGastroSetItem();
		
		public int getItemId();
		
		public int[] getKitchenPrinterNumbers();

		public UUID getUuid();

		public Quantity getPrice();

		public Quantity getQuantity();
		
		public String getKitchenNote();
		
		public boolean isPartialDone();
		
		public boolean isChangedOnlyGastroComment();
		
		public boolean isFirstGastroSetItem();
		
		public String getNote();
		
		public String getDescription1();
		
		public ItemType getItemType();
		
		public boolean isDishByWeight();
		
		public boolean isFinalized();
		
		public boolean isWeightUpdated();

		public String getAbbrevName();

		public String getDescription5();

		public String getDescription2();
		
		public String getGastroSetName();

		public ItemWriteMode getWriteMode();

		enum ItemWriteMode {
			NONE, ITEM_WRITE_NORMAL;
		}

		enum ItemType {
			None, Product, GastroSetName, Package;
		}

		String getComment();

		CalendarDate getKitchenTime();
	}
}
