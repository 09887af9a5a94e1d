/*
 * Builds an order document from a Struct of typed JSON fields, holding active lines and done lines
 * as OrderItem lists, and writes its state back out with toJson. matches treats this instance as
 * the older version and walks the newer document's lines. For each one it finds a partner among
 * these lines and compares quantity, position, attributes, comments, notes and variants.
 * calculateQuantityDelta, attributesMatch and namesEqual do the individual comparisons. toString
 * builds a text report from formatItem output for both lists.
 */
package app.document2;

import app.math.decimal.Decimals;
import app.math.decimal.Quantity;
import date.period.CalendarDate;
import date.period.DateFactory;
import app.order.OrderType;
import app.tabledata.DataException;
import app.tabledata.FieldReader;
import app.tabledata.Identifier;
import app.tabledata.Struct;
import app.tabledata.StructData;
import app.tabledata.Table;
import app.tabledata.TableData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

class DocumentImpl implements Document {

	private String name = "";
	private CalendarDate lastUpdate = null;
	private Quantity quantity = Decimals.ONE;
	private boolean changed = false;
	private String fullPosOrderNo = "";
	private String orderNo = "";
	private boolean kitchenCommentChanged = false;
	private String userName = "";
	private String gastroTableNo = "";
	private Integer receiptContainerId = null;
	private boolean orderDisplaySerialized = false;
	private boolean printed = false;
	private String deliveryDriverName = null;
	private boolean sendError;
	/**
	 * Defaults to true. In matches, it decides whether a quantity difference between two dishes
	 * sold by weight counts as a change.
	 */
	private boolean printChangesAfterWeight = true;
	private boolean pending = false;
	private OrderType diningOption = null;

	private boolean done = false;

	private CalendarDate creation;
	private int kasaId;
	/**
	 * Falls back to kasaId when the input has no "posno" field, for example kasaid 3 with no posno
	 * gives 3.
	 */
	private final int posNo; // should only be set once
	private Identifier docId;
	private int printerNumber;
	private boolean closed;
	private boolean returned;
	private boolean deleted;
	private DocumentStatus status;
	/**
	 * Holds -1 when the field is missing or null, so toJson writes -1 in that case rather than
	 * omitting the field.
	 */
	private Integer docDayCounter;

	private ArrayList<OrderItem> items;
	/**
	 * Completed lines. Their quantities are added to the old quantity when matches compares line
	 * counts.
	 */
	private ArrayList<OrderItem> itemsDone;

	private String kitchenComment;

	private boolean allowedReadByKitchenScreen;

	private boolean allowedOrderDisplay;

	private boolean leavePrintingOrderIfNotChanged;

	/**
	 * Fields read without a hasField check are required. Missing optional flags default to false,
	 * and printChangesAfterWeight defaults to true.
	 */
	DocumentImpl(Struct data) throws DataException {
		userName = FieldReader.getStringField(data, "UserName");
		gastroTableNo = FieldReader.getStringField(data, "GastroTableNo");
		if (data.hasField("fullPosOrderNo"))
			this.fullPosOrderNo = data.getString("fullPosOrderNo");
		if (data.hasField("orderNo"))
			this.orderNo = data.getString("orderNo");
		this.creation = DateFactory.fromDate(data.getDate("creation"));
		if (data.hasField("lastUpdate"))
			this.lastUpdate = DateFactory.fromDate(data.getDate("lastUpdate"));
		this.name = data.getString("name");
		this.kasaId = data.getInteger("kasaid");
		this.posNo = data.hasField("posno") ? data.getInteger("posno") : kasaId;
		this.docId = data.getIdentifier("dokid");
		this.printerNumber = data.getInteger("printerNumber");
		this.sendError = data.getBoolean("SendError");
		this.closed = data.getBoolean("isClose");
		this.returned = data.getBoolean("isReturn");
		this.deleted = data.getBoolean("isDeleted");
		this.quantity = Decimals.of(data.getBigDecimal("quantity"));
		// Enum.valueOf throws IllegalArgumentException if the stored status is not one of the four
		// DocumentStatus names.
		this.status = DocumentStatus.valueOf(data.getString("status"));
		if (data.hasField("docDayCounter") && (data.getInteger("docDayCounter") != null))
			this.docDayCounter = data.getInteger("docDayCounter");
		else
			this.docDayCounter = -1;
		items = new ArrayList<OrderItem>();
		Table itemTable = data.getTable("Items");
		for (int i = 0; i < itemTable.getCount(); i++) {
			OrderItem item = new OrderItem((Struct) itemTable.getRow(i));
			// Lines whose weight was updated are kept only when "printFormulaItem" is present and
			// true. Without that field every line is kept. For example, a weight-updated line with
			// printFormulaItem false is dropped.
			if (data.hasField("printFormulaItem") && item.isWeightUpdated()) {
				if (data.getBoolean("printFormulaItem"))
					items.add(item);
			} else {
				items.add(item);
			}

		}
		itemsDone = new ArrayList<OrderItem>();
		Table doneTable = data.getTable("ItemsDone");
		for (int i = 0; i < doneTable.getCount(); i++)
			itemsDone.add(new OrderItem((Struct) doneTable.getRow(i)));

		// A missing, null or empty KitchenComment all become "", so the field is never null after
		// construction.
		kitchenComment = data.hasField("KitchenComment") && data.getString("KitchenComment") != null
				&& data.getString("KitchenComment").length() > 0 ? data.getString("KitchenComment") : "";

		if (data.hasField("IsAllowedReadByKitchenScreen")) {
			this.allowedReadByKitchenScreen = data.getBoolean("IsAllowedReadByKitchenScreen");
		} else {
			this.allowedReadByKitchenScreen = false;
		}
		if (data.hasField("locIsAllowedOrderDisplay")) {
			this.allowedOrderDisplay = data.getBoolean("locIsAllowedOrderDisplay");
		} else {
			this.allowedOrderDisplay = false;
		}
		if (data.hasField("LeavePrintingOrderIfNotChanged")) {
			this.leavePrintingOrderIfNotChanged = data.getBoolean("LeavePrintingOrderIfNotChanged");
		} else {
			this.leavePrintingOrderIfNotChanged = false;
		}
		// Left null when absent, which makes toJson skip the field.
		if( data.hasField("ReceiptContainerId") ){
			receiptContainerId = data.getInteger("ReceiptContainerId");
		}
		if( data.hasField("isOrderDisplaySerialized") ) 
			orderDisplaySerialized = data.getBoolean("isOrderDisplaySerialized");
		else orderDisplaySerialized = false;
		
		if( data.hasField("DeliveryDriverName") )
			deliveryDriverName = data.getString("DeliveryDriverName");
		
		if( data.hasField("PrintChangesAfterWeightUpdate") )
			printChangesAfterWeight = data.getBoolean("PrintChangesAfterWeightUpdate");
		
		if( data.hasField("DiningOption") ) 
			diningOption = OrderType.fromCode(data.getInteger("DiningOption"));
		
		if( data.hasField("IsDone") )
			done = data.getBoolean("IsDone");
		else 
			done = false;
	}

	/**
	 * Both null counts as a match, and exactly one null as a mismatch. Otherwise retainAll reports
	 * true when either copy loses an element, meaning one side holds a value the other lacks.
	 * Order and repeats are ignored: [a,b] matches [b,a], and [a,a] matches [a].
	 */
	private boolean attributesMatch(DocumentItem item1, DocumentItem item2) {
		if (item1.getAttributes() == null || item2.getAttributes() == null) {
			if (item1.getAttributes() == null && item2.getAttributes() == null)
				return true;
			return false;
		}
		Collection<String> c1 = new ArrayList<String>(Arrays.asList(item1.getAttributes()));
		Collection<String> c2 = new ArrayList<String>(Arrays.asList(item2.getAttributes()));
		if (c1.retainAll(c2) || c2.retainAll(c1))
			return false;
		return true;
	}

	/**
	 * Adds to the old line's quantity every done line whose UUID equals the new line's UUID, then
	 * compares the sum with the new quantity. For example, old 2 plus a done 1 against new 3 gives
	 * an equal result. matches treats only a zero result as unchanged.
	 */
	private int calculateQuantityDelta(DocumentItem oldItem, DocumentItem newItem) {
		Quantity oldQuantity = oldItem.getQuantity();
		for (DocumentItem di : itemsDone) {
			if (di.getUuid() != null)
				if (di.getUuid().equals(newItem.getUuid())) {
					oldQuantity = oldQuantity.add(di.getQuantity());
				}
		}
		return oldQuantity.compare(newItem.getQuantity());

	}

	/**
	 * Case-insensitive equality where two nulls are equal and a single null is not.
	 */
	private boolean namesEqual(String name1, String name2) {
		if (name1 != null && name2 != null) {
			return name1.equalsIgnoreCase(name2);
		} else if (name1 == null && name2 == null) {
			return true;
		}
		return false;
	}

	public void setKitchenCommentChanged(boolean kitchenCommentChanged) {
		this.kitchenCommentChanged = kitchenCommentChanged;
	}

	/**
	 * Produces "    (position) text[variant]" followed by an indented attribute list. The
	 * attribute section appears only when the array is non-null and non-empty. For example,
	 * position 2 with no attributes and no variant yields one line.
	 */
	public String formatItem(OrderItem i) {
		StringBuilder sb = new StringBuilder();

		String[] atts = i.getAttributes();
		if (atts != null) {
			for (String a : atts) {
				sb.append(String.format("        - %s\n", a));
			}
		}

		if (atts != null && atts.length > 0)
			return String.format("    (%d) %s%s\n" + "        Atrybuty:\n%s", i.getPosition(), i.toString(),
					i.isVariant() ? "[" + i.getVariant() + "]" : "", sb.toString()); // wraz
		// z
		// atrybutami
		else
			return String.format("    (%d) %s%s\n", i.getPosition(), i.toString(), i.isVariant() ? "[" + i.getVariant() + "]" : "");
	}

	// region Implementation of 'Document'

	public CalendarDate getCreation() {
		return creation;
	}

	public boolean isChanged() {
		return changed;
	}

	public boolean isKitchenCommentChanged() {
		return this.kitchenCommentChanged;
	}

	public String getGastroTableNo() {
		return gastroTableNo;
	}

	public boolean isPrinted() {
		return printed;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public int getItemCount() {
		return items.size();
	}
	
	/**
	 * Only the new order's lines are checked, so a line present here but absent from newOrder does
	 * not cause false. A newOrder with no lines returns true. The argument's changed flag is the
	 * side effect: it is set on every false path except the added-kitchen-note case at the end.
	 */
	public boolean matches(Document newOrder) {
		DocumentItem newItem;
		for (int ni = 0; ni < newOrder.getItemCount(); ni++) {
			newItem = newOrder.getItem(ni);

			// nie bierz pod uwagę aktualizacji wagi
			if (newItem.isWeightUpdated())
				continue;
			
			int oi = -1;
			boolean foundOi = false;
			// The first old line that qualifies wins. Weight-updated old lines are never
			// candidates.
			for (int i = 0; i < items.size(); i++) {
				OrderItem oldItem = items.get(i);

				// pomiń również waloryzowane pozycje
				if (oldItem.isWeightUpdated())
					continue;
				
				// porownanie po uuid lub po nutce kuchennej
				boolean matchSimple = oldItem.getUuid().equals(newItem.getUuid());
				boolean matchSimpleChange = false;
				if( oldItem.getKitchenNote()!=null 
						&& !oldItem.getKitchenNote().equals("null")
						&& oldItem.getKitchenNote().equals(newItem.getKitchenNote()) )
					matchSimpleChange = true;
				
				// The third test pairs a new line whose kitchen note carries the old line's UUID
				// text.
				if (matchSimple || matchSimpleChange
						|| oldItem.getUuid().toString().equals(newItem.getKitchenNote())) {
					oi = i;
					foundOi = true;
					break;
				}
			}
			// No partner at all means the new line was added, which counts as a change.
			if (foundOi) {
				OrderItem oldItem = items.get(oi);
				int qDelta = calculateQuantityDelta(oldItem, newItem);
				// Quantity differences are ignored for the "Normal" variant. When both sides are
				// dishes by weight, they count only if printing changes after weight updates is
				// allowed.
				if ( ( qDelta != 0 ) // jesli rozna ilosc produktow 
						&& !(newItem.isVariant() && "Normal".equals(newItem.getVariant())) // i nie jest to wariant Normal
					 ) {
					// For two weight-priced dishes, a quantity change is ignored unless
					// printChangesAfterWeight is true.
					if( (oldItem.isDishByWeight() && newItem.isDishByWeight()) ) {
						if (isPrintChangesAfterWeight()) {
							newOrder.markChanged();
							return false;
						}
					} else {
						newOrder.markChanged();
						return false;
					}
				}
				if (newItem.getPosition() != oldItem.getPosition()) {
					newOrder.markChanged();
					return false;
				}
				if (!attributesMatch(oldItem, newItem)) {
					newOrder.markChanged();
					return false;
				}
				// Requires the old line's comment to be non-null.
				if (!oldItem.getComment().equals(newItem.getComment())) {
					newOrder.markChanged();
					return false;
				}
				// Notes are compared only on the first line of a gastro set.
				if (newItem.isFirstGastroSetItem() && !oldItem.getNote().equals(newItem.getNote())) {
					newOrder.markChanged();
					return false;
				}
				
				// The document-level kitchen comment is checked inside the per-line loop, so it is
				// only reached once a line has paired and passed the earlier tests.
				if( !namesEqual(getKitchenComment(), newOrder.getKitchenComment()) ){
					newOrder.markChanged();
					return false;
				}
				
	    		// sprawdzenie czy zmiana wariantów Normal->No mod
				// oraz zmiaga atrybutu void
				if( newItem.isVariant() && !newItem.getVariant().equals(oldItem.getVariant()) ){
					if( "Normal".equals(newItem.getVariant()) || newOrder.isDeleted() ) {
						newOrder.markChanged();
						return false;
					}
				}
				if( (newItem.getVariant()==null || newItem.getVariant().equals("null")) && newOrder.isDeleted() ){
					newOrder.markChanged();
					return false;
				}
				
				// sprawdzenie czy dodalem nutke kuchenna
				// jesli nutka (tj. w niej uuid) sie rozni od id produktu ktory aktualizuje
				if( newItem.getKitchenNote()!=null && !newItem.getKitchenNote().equals(oldItem.getKitchenNote())
						&& !newItem.getKitchenNote().equals(oldItem.getUuid().toString())
						 ){
					return false;
				}
			}
			else {
				newOrder.markChanged();
				return false;
			}
		}
		return true;
	}
	
	public Identifier getDocId() {
		return docId;
	}

	// endregion

	public Struct toJson() throws DataException {
		// Fields that may be null are written only when set: lastUpdate, ReceiptContainerId,
		// DeliveryDriverName and DiningOption.
		StructData data = new StructData();

		TableData itemsJson = new TableData(Struct.FieldType.STRUCT);
		for (int i = 0; i < this.items.size(); i++)
			itemsJson.addRow(items.get(i).toJson());
		data.setTable("Items", itemsJson);
		itemsJson = new TableData(Struct.FieldType.STRUCT);
		for (int i = 0; i < itemsDone.size(); i++)
			itemsJson.addRow(itemsDone.get(i).toJson());
		data.setTable("ItemsDone", itemsJson);

		data.setBigDecimal("Quantity", quantity.toBigDecimal());
		data.setInteger("kasaid", kasaId);
		data.setInteger("posno", posNo);
		data.setIdentifier("dokid", docId);
		data.setString("fullPosOrderNo", fullPosOrderNo);
		data.setString("orderNo", orderNo);
		data.setInteger("printerNumber", printerNumber);
		data.setString("name", name);
		data.setString("status", status.name());
		data.setDate("creation", creation.toDate());
		if (lastUpdate != null)
			data.setDate("lastUpdate", lastUpdate.toDate());
		data.setBoolean("sendError", this.sendError);
		data.setBoolean("isClose", this.closed);
		data.setBoolean("isDeleted", this.deleted);
		data.setBoolean("isReturn", this.returned);
		data.setBoolean("isChanged", this.changed);
		if (docDayCounter != null)
			data.setInteger("docDayCounter", docDayCounter);
		data.setString("UserName", userName);
		data.setString("GastroTableNo", gastroTableNo);
		data.setString("KitchenComment", this.kitchenComment);
		data.setBoolean("IsAllowedReadByKitchenScreen", this.allowedReadByKitchenScreen);
		data.setBoolean("locIsAllowedOrderDisplay", this.allowedOrderDisplay);
		data.setBoolean("LeavePrintingOrderIfNotChanged", this.leavePrintingOrderIfNotChanged);
		if (receiptContainerId != null)
			data.setInteger("ReceiptContainerId", receiptContainerId);
		data.setBoolean("isOrderDisplaySerialized", orderDisplaySerialized);
		if( deliveryDriverName != null )
			data.setString("DeliveryDriverName", deliveryDriverName);
		data.setBoolean("PrintChangesAfterWeightUpdate", this.printChangesAfterWeight);
		if( this.diningOption != null )
			data.setInteger("DiningOption", this.diningOption.getCode());
		
		data.setBoolean("IsDone", done);

		return data;
	}

	public CalendarDate getLastUpdate() {
		return lastUpdate;
	}

	public boolean isDeleted() {
		return deleted;
	}

	@Override
	public DocumentItem[] getItemsDone() {
		// Builds a fresh array of new OrderItem objects made from the stored ones, so replacing
		// entries in the array does not touch itemsDone.
		OrderItem[] idArray = new OrderItem[itemsDone.size()];
		for (int i = 0; i < itemsDone.size(); i++)
			idArray[i] = new OrderItem(itemsDone.get(i));
		return idArray;
	}

	@Override
	public String getKitchenComment() {
		// Guards against null even though the constructor never leaves this field null.
		return this.kitchenComment == null ? "" : this.kitchenComment;
	}

	@Override
	public String getUserName() {
		return this.userName;
	}

	@Override
	public int getKasaId() {
		return this.kasaId;
	}

	/**
	 * Called by an older document's matches when it detects a difference.
	 */
	public void markChanged() {
		this.changed = true;
	}

	

	/**
	 * Wygeneruj drukowalny raport wewnetrznej reprezentacji zamowienia.
	 * 
	 * @return string z raportem
	 */
	@Override
	public String toString() {

		StringBuilder itemsString = new StringBuilder();
		StringBuilder itemsDoneString = new StringBuilder();

		for (OrderItem i : items)
			itemsString.append(formatItem(i));

		for (OrderItem i : itemsDone)
			itemsDoneString.append(formatItem(i));

		// The "%d" for DocDayCounter relies on getDocDayCounter returning -1 instead of null.
		return String.format(
				"DocID:          %s\n" + "PosPrinterId:   %d\n" + "PosPrinterNo:   %d\n" + "IsClosed:       %s\n"
						+ "IsError:        %s\n" + "IsChanged:      %s\n" + "IsKitchenCommentChanged: %s\n"
						+ "DocName:        %s\n" + "DocDayCounter:  %d\n" + "Time:           %s\n" + "Items[]:\n"
						+ "%s" + "ItemsDone[]:\n" + "%s",
				this.docId.toString(), this.kasaId, this.printerNumber, String.valueOf(this.isClosed()),
				String.valueOf(this.sendError), String.valueOf(this.isChanged()),
				String.valueOf(this.isKitchenCommentChanged()), this.name, this.getDocDayCounter(),
				this.creation.toString(), itemsString.toString(), itemsDoneString.toString());
	}

	/**
	 * @return dzienny licznik dokumentu lub -1
	 */
	public int getDocDayCounter() {
		return (this.docDayCounter != null) ? this.docDayCounter.intValue() : -1;
	}

	/**
	 * Returns the stored line itself and throws IndexOutOfBoundsException outside 0 to
	 * getItemCount() - 1.
	 */
	public OrderItem getItem(int i) {
		return items.get(i);
	}

	public boolean isPrintChangesAfterWeight() {
		return printChangesAfterWeight;
	}

	public boolean isClosed() {
		return this.closed;
	}

	public void setPrinted(boolean printed) {
		this.printed = printed;
	}

	/**
	 * Keeps the caller's list, so the caller's later edits to it change this document's lines and
	 * getItemCount.
	 */
	public void setItems(final ArrayList<OrderItem> items) {
		this.items = items;
	}

}
