/*
 * Holds the data of one document line item and converts it to and from a Struct record. One
 * constructor copies another DocumentItem field by field. The other reads a Struct and fills
 * defaults for absent optional fields, and toJson writes every field back under the same keys, so
 * a written record can be read again. Most fields are final; quantity, the storno flag, its type
 * and the change flags can change after construction, as ItemMerger does when it merges equal
 * items.
 */
package app.document2;

import app.math.decimal.Decimals;
import app.math.decimal.Quantity;
import date.period.CalendarDate;
import date.period.DateFactory;
import app.tabledata.DataException;
import app.tabledata.Struct;
import app.tabledata.StructData;
import app.tabledata.Table;
import app.tabledata.TableData;
import lib.android.common.util.io.FileUtils;

import java.util.UUID;

/**
 * Package-private; code outside app.document2 sees it only as a Document.DocumentItem.
 */
class OrderItem implements Document.DocumentItem {

    private final String name;
    private final String abbrevName;
    private final int itemId;
    /**
     * Exposed through isVariant, and filled from the source's isVariant in the copy constructor.
     */
    private boolean storno;
    private Quantity quantity;
    /**
     * Exposed as isWeightUpdated; ItemMerger uses it to gather the items following a head item
     * into one formula group.
     */
    private final boolean isFormulaItem;
    private final boolean isGastroSetItem;
    private final boolean isFirstGastroSetItem;
    /**
     * Exposed as getAttributes; these strings are part of both ItemMerger's equality check and its
     * grouping key.
     */
    private final String[] gastroComments;
    private final Quantity price;
    private final String description1;
    private final String description2;
    private final String description3;
    private final String description4;
    private final String description5;
    private final String gastroSetName;
    private UUID uuid;
    /**
     * Exposed as getKitchenNote; both constructors store null instead of an empty string or the
     * text "null".
     */
    private String parentUuid;
    /**
     * Exposed as getVariant; ItemMerger tests it against "Normal" and sets it to an empty string
     * after overwriting such an entry.
     */
    private String stornoType;
    /**
     * The copy constructor leaves this false; otherwise it is read from the Struct or turned on by
     * markChanged, and nothing in this class clears it.
     */
    private boolean isChanged;
    private boolean isChangedOnlyGastroComment;
    /**
     * Exposed as getPosition; it is 999 when the Struct has no ItemOrder.
     */
    private int itemOrder;
    private final String commentsToItem;
    /**
     * Exposed as getWriteMode; the Struct constructor falls back to NONE, and toJson calls name()
     * on it.
     */
    private ItemWriteMode itemState;
    private boolean isFinalized;
    /**
     * Exposed as getNote.
     */
    private String commentsToGastroSetItem;
    private ItemType itemType;
    private boolean isPartialDone;
    private boolean isDishByWeight;
    private int[] kitchenPrinterNumbers;
    private CalendarDate kitchenTime = null;

    /**
     * Copies each value from another item, mapping the interface getters onto the fields above.
     * isChanged is not read and starts false, while the gastro-comment flag is copied.
     */
    OrderItem(Document.DocumentItem item) {
        quantity = item.getQuantity();
        name = item.getName();
        abbrevName = item.getAbbrevName();
        itemId = item.getItemId();
        storno = item.isVariant();
        isFormulaItem = item.isWeightUpdated();
        isGastroSetItem = item.isGastroSetItem();
        isFirstGastroSetItem = item.isFirstGastroSetItem();
        gastroComments = item.getAttributes();
        price = item.getPrice();
        description1 = item.getDescription1();
        description2 = item.getDescription2();
        description3 = item.getDescription3();
        description4 = item.getDescription4();
        description5 = item.getDescription5();
        gastroSetName = item.getGastroSetName();
        uuid = item.getUuid();
        parentUuid = item.getKitchenNote();
        stornoType = item.getVariant();

        isChangedOnlyGastroComment = item.isChangedOnlyGastroComment();
        commentsToItem = item.getComment();
        itemState = item.getWriteMode();
        isFinalized = item.isFinalized();
        commentsToGastroSetItem = item.getNote();
        itemType = item.getItemType();
        itemOrder = item.getPosition();
        isPartialDone = item.isPartialDone();
        isDishByWeight = item.isDishByWeight();
        kitchenPrinterNumbers = item.getKitchenPrinterNumbers();

        // An empty or "null" kitchen note is stored as null; "null" is what toJson writes for a
        // null value.
        if ("".equals(parentUuid) || "null".equals(parentUuid)) {
            parentUuid = null;
        }

        // Set only when the source has a kitchen time; otherwise the field keeps its null
        // initializer.
        if (item.getKitchenTime() != null) {
            kitchenTime = DateFactory.fromDate(item.getKitchenTime().toDate());
        }
    }

    /**
     * Reads a record in the layout toJson writes. ItemQuantity, ItemName, ItemId and ItemStorno
     * are read with no presence check. Every other field has a default when absent: an empty
     * string for texts, false for flags, zero price and empty arrays.
     */
    OrderItem(Struct data) throws DataException {
        quantity = Decimals.of(data.getBigDecimal("ItemQuantity"));
        name = data.getString("ItemName");
        // Without ItemAbbrevName the full name serves as the abbreviation.
        abbrevName = data.hasField("ItemAbbrevName") ? data.getString("ItemAbbrevName") : name;
        itemId = data.getInteger("ItemId");
        storno = data.getBoolean("ItemStorno");
        isFormulaItem = data.hasField("isFormulaItem") ? data.getBoolean("IsFormulaItem") : false;
        isGastroSetItem = data.hasField("isGastroSetItem") ? data.getBoolean("IsGastroSetItem") : false;
        isFirstGastroSetItem = data.hasField("IsFirstGastroSetItem") ? data.getBoolean("IsFirstGastroSetItem") : false;
        gastroSetName = data.hasField("GastroSetName") ? data.getString("GastroSetName") : "";

        // Each row is cast to String, which matches the STRING table toJson builds; a row of
        // another type throws ClassCastException.
        if (data.hasField("GastroComments")) {
            Table gastroCommentsTemp = data.getTable("GastroComments");
            gastroComments = new String[gastroCommentsTemp.getCount()];
            for(int i = 0; i < gastroComments.length; i++) {
                gastroComments[i] = (String) gastroCommentsTemp.getRow(i);
            }
        } else {
            gastroComments = new String[0];
        }
        price = data.hasField("Price") ? Decimals.of(data.getBigDecimal("Price")) : Decimals.ZERO;
        description1 = data.hasField("Description1") ? data.getString("Description1") : "";
        description2 = data.hasField("Description2") ? data.getString("Description2") : "";
        description3 = data.hasField("Description3") ? data.getString("Description3") : "";
        description4 = data.hasField("Description4") ? data.getString("Description4") : "";
        description5 = data.hasField("Description5") ? data.getString("Description5") : "";

        // The text "null", which toJson writes for a null UUID, is read back as null. Any other
        // value has to be a well-formed UUID, or UUID.fromString throws IllegalArgumentException
        // out of this constructor.
        if (data.hasField("UUID") && !data.getString("UUID").equals("null")) {
            uuid = UUID.fromString(data.getString("UUID"));
        } else {
            uuid = null;
        }

        if (data.hasField("ParentUUID")) {
            parentUuid = data.getString("ParentUUID");
        } else {
            parentUuid = null;
        }

        // StornoType is kept exactly as read, including an empty string; only a missing field
        // gives null.
        if (data.hasField("StornoType")) {
            stornoType = data.getString("StornoType");
        } else {
            stornoType = null;
        }

        itemOrder = data.hasField("ItemOrder") ? data.getInteger("ItemOrder").intValue() : 999;
        commentsToItem = data.hasField("CommentsToItem") ? data.getString("CommentsToItem") : "";

        if ("".equals(parentUuid) || "null".equals(parentUuid)) {
            parentUuid = null;
        }

        itemState = ItemWriteMode.NONE;

        // An ItemState that names no ItemWriteMode constant falls back to NONE instead of failing;
        // ItemType below falls back to None in the same way.
        if (data.hasField("ItemState")) {
            try {
                itemState = ItemWriteMode.valueOf(data.getString("ItemState"));
            } catch(Exception e) {
                itemState = ItemWriteMode.NONE;
            }
        }

        isFinalized = data.hasField("IsFinalized") ? data.getBoolean("IsFinalized") : false;
        commentsToGastroSetItem = data.hasField("CommentsToGastroSetItem") ? data.getString("CommentsToGastroSetItem") : "";
        itemType = ItemType.None;

        if (data.hasField("ItemType")) {
            try {
                itemType = ItemType.valueOf(data.getString("ItemType"));
            } catch(Exception e) {
                itemType = ItemType.None;
            }
        }

        isChanged = data.hasField("IsChanged") ? data.getBoolean("IsChanged") : false;
        isChangedOnlyGastroComment = data.hasField("IsChangedOnlyGastroComment") ? data.getBoolean("IsChangedOnlyGastroComment") : false;
        isPartialDone = data.hasField("IsPartialDone") ? data.getBoolean("IsPartialDone") : false;
        isDishByWeight = data.hasField("IsDishByWeight") ? data.getBoolean("IsDishByWeight") : false;

        // Rows are cast to Integer and unboxed into the int array, which matches the INTEGER table
        // toJson builds.
        if (data.hasField("KitchenPrinterNumberTab")) {
            Table kitchenPrinterNumbersTempTable = data.getTable("KitchenPrinterNumberTab");
            kitchenPrinterNumbers = new int[kitchenPrinterNumbersTempTable.getCount()];
            for(int i = 0; i < kitchenPrinterNumbers.length; i++) {
                kitchenPrinterNumbers[i] = (Integer) kitchenPrinterNumbersTempTable.getRow(i);
            }
        } else {
            kitchenPrinterNumbers = new int[0];
        }

        // Catches Throwable, so any failure in getDate or DateFactory still lets the constructor
        // finish.
        if (data.hasField("ItemKitchenTime")) {
            try {
                kitchenTime = DateFactory.fromDate(data.getDate("ItemKitchenTime"));
            } catch(Throwable e) {
                // an unreadable kitchen time is left unset
            }
        } else {
            kitchenTime = null;
        }
    }

    /**
     * Returns the storno type; there is no separate variant field.
     */
    @Override
    public String getVariant() {
        return stornoType;
    }

    @Override
    public Quantity getPrice() {
        return price;
    }

    /**
     * Returns description of the item.
     *
     * @return description of the item
     */
    @Override
    public String getDescription2() {
        return description2;
    }

    public boolean isChanged() {
        return isChanged;
    }

    /**
     * These flag setters only ever turn their flag on; ItemMerger calls them to carry change marks
     * onto a merged entry.
     */
    void markChanged() {
        isChanged = true;
    }

    void markGastroCommentChanged() {
        isChangedOnlyGastroComment = true;
    }

    /**
     * ItemMerger stores a summed or replaced quantity here. The value has to be non-null, because
     * toJson and toString call methods on it.
     */
    public void setQuantity(Quantity quantity) {
        this.quantity = quantity;
    }

    /**
     * Storno and its type are set separately; ItemMerger clears both when it overwrites a "Normal"
     * entry.
     */
    public void setStorno(boolean storno) {
        this.storno = storno;
    }

    void setStornoType(String stornoType) {
        this.stornoType = stornoType;
    }

    /**
     * Writes every field under the keys the Struct constructor reads. A null uuid, parentUuid or
     * stornoType becomes the text "null" through String.valueOf, and the constructor turns "null"
     * back to null for UUID and ParentUUID. A row that addRow rejects is printed and left out.
     * ItemKitchenTime is written only when set, so reading the record back gives null for it.
     */
    public Struct toJson() {
        StructData orderItem = new StructData();
        orderItem.setBigDecimal("ItemQuantity", quantity.toBigDecimal());
        orderItem.setString("ItemName", name);
        orderItem.setString("ItemAbbrevName", abbrevName);
        orderItem.setInteger("ItemId", itemId);
        orderItem.setBoolean("ItemStorno", storno);
        orderItem.setBoolean("IsFormulaItem", isFormulaItem);
        orderItem.setBoolean("IsGastroSetItem", isGastroSetItem);
        orderItem.setBoolean("IsFirstGastroSetItem", isFirstGastroSetItem);

        if (gastroComments != null) {
            TableData temp = new TableData(Struct.FieldType.STRING);
            for(int i = 0; i < gastroComments.length; i++) {
                try {
                    temp.addRow(gastroComments[i]);
                } catch (DataException e) {
                    e.printStackTrace();
                }
            }
            orderItem.setTable("GastroComments", temp);
        }

        // price is dereferenced directly, so it has to be non-null; the Struct constructor
        // guarantees this with its zero default.
        orderItem.setBigDecimal("Price", price.toBigDecimal());
        orderItem.setString("GastroSetName", gastroSetName);
        orderItem.setString("Description1", description1);
        orderItem.setString("Description2", description2);
        orderItem.setString("Description3", description3);
        orderItem.setString("Description4", description4);
        orderItem.setString("Description5", description5);
        orderItem.setString("UUID", String.valueOf(uuid));
        orderItem.setString("ParentUUID", String.valueOf(parentUuid));
        orderItem.setString("StornoType", String.valueOf(stornoType));
        orderItem.setInteger("ItemOrder", itemOrder);
        orderItem.setString("CommentsToItem", commentsToItem);
        orderItem.setString("ItemState", itemState.name());
        orderItem.setBoolean("IsFinalized", isFinalized);
        orderItem.setString("CommentsToGastroSetItem", commentsToGastroSetItem);
        orderItem.setString("ItemType", itemType.name());
        orderItem.setBoolean("IsChanged", isChanged);
        orderItem.setBoolean("IsChangedOnlyGastroComment", isChangedOnlyGastroComment);
        orderItem.setBoolean("IsPartialDone", isPartialDone);
        orderItem.setBoolean("IsDishByWeight", isDishByWeight);

        if (kitchenPrinterNumbers != null) {
            TableData temp2 = new TableData(Struct.FieldType.INTEGER);
            for(int i = 0; i < kitchenPrinterNumbers.length; i++) {
                try {
                    temp2.addRow(kitchenPrinterNumbers[i]);
                } catch (DataException e) {
                    e.printStackTrace();
                }
            }
            orderItem.setTable("KitchenPrinterNumberTab", temp2);
        }

        if(kitchenTime != null) orderItem.setDate("ItemKitchenTime", kitchenTime.toDate());

        return orderItem;
    }

    /**
     * Returns name of this item.
     *
     * @return name
     */
    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isFirstGastroSetItem() {
        return isFirstGastroSetItem;
    }

    @Override
    public String getDescription3() {
        return description3;
    }

    @Override
    public String getDescription5() {
        return description5;
    }

    /**
     * Returns the stored array itself, so a caller's changes to it show in this item.
     */
    @Override
    public String[] getAttributes() {
        return gastroComments;
    }

    @Override
    public String getGastroSetName() {
        return gastroSetName;
    }

    @Override
    public ItemType getItemType() {
        return itemType;
    }

    @Override
    public int getItemId() {
        return itemId;
    }

    @Override
    public String getNote() {
        return commentsToGastroSetItem;
    }

    @Override
    public boolean isFinalized() {
        return isFinalized;
    }

    /**
     * Returns write mode of this item.
     *
     * @return write mode of this item
     */
    @Override
    public ItemWriteMode getWriteMode() {
        return itemState;
    }

    @Override
    public boolean isVariant() {
        return storno;
    }

    @Override
    public Quantity getQuantity() {
        return quantity;
    }

    @Override
    public boolean isChangedOnlyGastroComment() {
        return isChangedOnlyGastroComment;
    }

    /**
     * Returns the stored array itself, as getAttributes does.
     */
    @Override
    public int[] getKitchenPrinterNumbers() {
        return kitchenPrinterNumbers;
    }

    @Override
    public UUID getUuid() {
        return uuid;
    }

    @Override
    public String getDescription1() {
        return description1;
    }

    @Override
    public int getPosition() {
        return itemOrder;
    }

    @Override
    public String getDescription4() {
        return description4;
    }

    @Override
    public boolean isGastroSetItem() {
        return isGastroSetItem;
    }

    @Override
    public boolean isWeightUpdated() {
        return isFormulaItem;
    }

    @Override
    public boolean isDishByWeight() {
        return isDishByWeight;
    }

    @Override
    public String getComment() {
        return commentsToItem;
    }

    @Override
    public String getAbbrevName() {
        return abbrevName;
    }

    /**
     * Returns the parent UUID text; the copy constructor fills it from a source item's kitchen
     * note.
     */
    @Override
    public String getKitchenNote() {
        return parentUuid;
    }

    @Override
    public boolean isPartialDone() {
        return isPartialDone;
    }

    @Override
    public CalendarDate getKitchenTime() {
        return kitchenTime;
    }

    /**
     * Builds one log line. The name passes through FileUtils.limitLength with 15 and is
     * left-aligned in a 15-column field. The quantity is formatted with the pattern 0.000, trimmed
     * and right-aligned in 7 columns, and is followed by the identity, state, change and storno
     * values.
     */
    @Override
    public String toString() {
        return String.format("%-15s x %7s (UUID: %s | ParentUUID: %s | ItemState: %s | IsChanged: %s | IsCommentChanged: %s | IsStorno: %s | StornoType: %s)",
                FileUtils.limitLength(name, 15), quantity.format("0.000").trim(), uuid, parentUuid, itemState,
                String.valueOf(isChanged), String.valueOf(isChangedOnlyGastroComment), String.valueOf(storno), stornoType);
    }
}
