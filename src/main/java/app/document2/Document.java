package app.document2;

import app.math.decimal.Quantity;
import date.period.CalendarDate;
import app.tabledata.DataException;
import app.tabledata.Identifier;
import app.tabledata.Struct;

import java.util.UUID;

/**
 * Read model of an order document and its items. Implementations can also be serialised back to a
 * Struct.
 */
public interface Document {

	public CalendarDate getCreation();

	public boolean isChanged();

	public boolean isKitchenCommentChanged();

	public String getGastroTableNo();

	public boolean isPrinted();

	public String getOrderNo();

	public int getItemCount();

	/**
	 * Valid indices run from 0 to getItemCount() - 1.
	 */
	public DocumentItem getItem(int i);

	/**
	 * Compares the argument, as the newer state, against this document. DocumentImpl also calls
	 * markChanged on the argument when it finds most kinds of difference.
	 */
	public boolean matches(Document doc);

	public Identifier getDocId();

	public Struct toJson() throws DataException;

	public CalendarDate getLastUpdate();

	public boolean isDeleted();

	public DocumentItem[] getItemsDone();

	public String getKitchenComment();

	public String getUserName();

	public int getKasaId();

	public void markChanged();

	/**
	 * DocumentImpl parses the stored status with valueOf, so stored strings must match these
	 * constant names exactly.
	 */
	enum DocumentStatus {
		DOC_OPEN, DOC_WRITE_NORMAL, DOC_CANCELED, DOC_RETURN;
	}

	/**
	 * One line of a document. A line can be a child of another line through its item and child
	 * ids.
	 */
	interface DocumentItem {
		
		public String getDisplayName();

		public String getVariant();

		public String getCode();

		public String getName();

		public String[] getAttributes();

		public boolean isVariant();

		public int getPosition();
		
		public boolean isOptional();
		
		public int getItemId();
		
		public int[] getChildIds();

		public UUID getUuid();

		public Quantity getTotalQuantity();

		public Quantity getQuantity();
		
		public String getKitchenNote();
		
		public boolean isVoid();
		
		public boolean isPrintable();
		
		public boolean isMarked();
		
		public String getNote();
		
		public String getCategory();
		
		public ItemType getItemType();
		
		public boolean isLocked();
		
		public boolean isAlcohol();
		
		public boolean isWeightUpdated();

		public String getTitle();

		public String getSubtitle();

		public String getDescription();
		
		public String getSku();

		public ItemWriteMode getWriteMode();

		enum ItemWriteMode {
			NONE, ITEM_WRITE_NORMAL;
		}

		enum ItemType {
			None, Product, GastroSetName, Package;
		}

		String getComment();

		CalendarDate getModifier();
	}
}
