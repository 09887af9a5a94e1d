/*
 * Tests for kitchen-order Documents built from StructData records: reading them, the JSON round
 * trip, change detection through matches, and how ItemMerger merges items. The builders make a
 * document with fixed header fields and an Items table. Each item row carries a quantity, a name,
 * a position and a UUID made from one digit. matches compares an older document with a newer one,
 * and a difference marks the newer one as changed.
 */
package app.document2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.Test;

import app.document2.Document.DocumentItem;
import app.document2.Document.DocumentItem.ItemType;
import app.order.OrderType;
import app.tabledata.Struct;
import app.tabledata.StructData;
import app.tabledata.TableData;
import udr.identifier.api.IdentifierServiceFactory;

public class DocumentTest {
    /**
     * One fixed timestamp serves as both creation and lastUpdate, so dates compare equal after the
     * round trip.
     */
    private static final Date CREATED = new Date(1700000000000L);

    /**
     * ItemId and ItemOrder both take order, so items in the same position share an id, and n alone
     * sets the UUID.
     */
    private static StructData item(String name, String qty, int order, int n) throws Exception {
        StructData s = new StructData();
        s.setBigDecimal("ItemQuantity", new BigDecimal(qty));
        s.setString("ItemName", name);
        s.setInteger("ItemId", order);
        s.setBoolean("ItemStorno", false);
        s.setInteger("ItemOrder", order);
        s.setString("UUID", uuid(n));
        return s;
    }

    private static String uuid(int n) {
        // The prefix ends in eleven zeros, so a single digit completes the twelve-character last
        // group; n above 9 would make it thirteen characters.
        return "00000000-0000-0000-0000-00000000000" + n;
    }

    private static StructData doc(StructData... items) throws Exception {
        StructData s = new StructData();
        s.setDate("creation", CREATED);
        s.setString("name", "Order");
        s.setInteger("kasaid", 2);
        // The test relies only on this identifier comparing equal after the round trip, not on
        // what it holds.
        s.setIdentifier("dokid", IdentifierServiceFactory.create().parse("pl.com.galnolix.udridfactory.TUdrIdForInt|9"));
        s.setInteger("printerNumber", 1);
        s.setBoolean("SendError", false);
        s.setBoolean("isClose", false);
        s.setBoolean("isReturn", false);
        s.setBoolean("isDeleted", false);
        s.setBigDecimal("quantity", BigDecimal.ONE);
        s.setString("status", "DOC_OPEN");
        s.setString("KitchenComment", "no salt");
        // Items is a table of STRUCT rows; ItemsDone is present but always empty here.
        TableData rows = new TableData(Struct.FieldType.STRUCT);
        for (StructData i : items)
            rows.addRow(i);
        s.setTable("Items", rows);
        s.setTable("ItemsDone", new TableData(Struct.FieldType.STRUCT));
        return s;
    }

    private static StructData flag(StructData item, String name) {
        item.setBoolean(name, true);
        return item;
    }

    private static StructData storno(StructData item, String type) {
        item.setString("StornoType", type);
        return flag(item, "ItemStorno");
    }

    @Test
    public void createReadsTheOrderAndToJsonRoundTrips() throws Exception {
        StructData soup = item("Soup", "2", 1, 1);
        TableData comments = new TableData(Struct.FieldType.STRING);
        comments.addRow("hot");
        soup.setTable("GastroComments", comments);
        StructData data = doc(soup, item("Tea", "1", 2, 2));
        data.setInteger("DiningOption", 2);
        data.setDate("lastUpdate", CREATED);
        Document d = DocumentFactory.create(data);
        // The GastroComments strings become the item's attributes.
        assertArrayEquals(new String[]{"hot"}, d.getItem(0).getAttributes());

        Struct json = d.toJson();
        // DiningOption survives toJson as an Integer.
        assertEquals(Integer.valueOf(2), json.getInteger("DiningOption"));
        Document back = DocumentFactory.create(json);
        assertEquals(0, back.getDocId().compareTo(d.getDocId()));
        assertEquals(d.getLastUpdate(), back.getLastUpdate());
        assertEquals("no salt", back.getKitchenComment());
        // No kitchen note was set, so it stays null after the round trip rather than becoming an
        // empty string.
        assertNull(back.getItem(0).getKitchenNote());
        assertEquals(d.getItem(1).getUuid(), back.getItem(1).getUuid());
        // An unchanged copy must match in both directions.
        assertTrue(back.matches(d) && d.matches(back));
        // fromCode maps 1 to EAT_IN and 2 to TAKEAWAY, while 0 and an unknown code such as 7 give
        // EMPTY.
        assertArrayEquals(new OrderType[]{OrderType.EMPTY, OrderType.EAT_IN, OrderType.TAKEAWAY, OrderType.EMPTY},
                new OrderType[]{OrderType.fromCode(0), OrderType.fromCode(1), OrderType.fromCode(2), OrderType.fromCode(7)});
    }

    @Test
    public void formulaItemsAreDroppedOnlyWhenPrintFormulaItemIsFalse() throws Exception {
        StructData data = doc(item("Soup", "1", 1, 1), flag(item("Fish", "1", 1, 2), "IsFormulaItem"));
        // With printFormulaItem unset, the formula item Fish is kept, giving 2 items; only an
        // explicit false drops it, giving 1.
        assertEquals(2, DocumentFactory.create(data).getItemCount());
        data.setBoolean("printFormulaItem", false);
        assertEquals(1, DocumentFactory.create(data).getItemCount());
    }

    /**
     * Builds both documents, returns matches, and asserts separately whether the newer one ended
     * up marked as changed.
     */
    private static boolean matches(StructData oldDoc, StructData newDoc, boolean changed) throws Exception {
        Document newer = DocumentFactory.create(newDoc);
        boolean result = DocumentFactory.create(oldDoc).matches(newer);
        assertEquals(changed, newer.isChanged());
        return result;
    }

    @Test
    public void matchesCountsChangesAndMarksTheNewerOrder() throws Exception {
        StructData old = doc(item("Soup", "2", 1, 1));
        // 2 and 2.00 are equal quantities, so a different scale is not a change.
        assertTrue(matches(old, doc(item("Soup", "2.00", 1, 1)), false));
        // quantity, position, comment, kitchen comment
        assertFalse(matches(old, doc(item("Soup", "3", 1, 1)), true));
        // The same item, moved from position 1 to position 2.
        assertFalse(matches(old, doc(item("Soup", "2", 2, 1)), true));
        StructData commented = item("Soup", "2", 1, 1);
        commented.setString("CommentsToItem", "extra");
        assertFalse(matches(old, doc(commented), true));
        StructData otherKitchenComment = doc(item("Soup", "2", 1, 1));
        otherKitchenComment.setString("KitchenComment", "spicy");
        assertFalse(matches(old, otherKitchenComment, true));
        // an item of unknown uuid
        assertFalse(matches(old, doc(item("Soup", "2", 1, 3)), true));
        // a "Normal" storno ignores the quantity, but a new "Normal" variant is a change
        StructData oldStorno = doc(storno(item("Soup", "2", 1, 1), "Normal"));
        // Old and new are both Normal stornos of UUID 1, so the drop from 2 to 1 is ignored.
        assertTrue(matches(oldStorno, doc(storno(item("Soup", "1", 1, 1), "Normal")), false));
        // Here the old item was not a storno, so the new Normal storno counts as a change.
        assertFalse(matches(old, doc(storno(item("Soup", "2", 1, 1), "Normal")), true));
        // an item whose kitchen note holds the old uuid matches it
        StructData child = item("Soup", "2", 1, 4);
        // Item 4 is new, but its ParentUUID names item 1, so it stands in for the old item and
        // nothing counts as changed.
        child.setString("ParentUUID", uuid(1));
        assertTrue(matches(old, doc(child), false));
    }

    private static String[] merged(Document d) {
        String[] out = new String[d.getItemCount()];
        for (int i = 0; i < out.length; i++) {
            DocumentItem it = d.getItem(i);
            // formatWithScale(3) gives "5" for 5 and "0.35" for 0.35 in the expected strings, and
            // the variant is added only for variant items.
            out[i] = it.getName() + " " + it.getQuantity().formatWithScale(3) + (it.isVariant() ? " " + it.getVariant() : "");
        }
        return out;
    }

    @Test
    public void mergeItemsKeepsSetsAndFormulasAndAddsEqualItems() throws Exception {
        StructData set = item("Menu", "1", 1, 1);
        set.setString("ItemType", ItemType.GastroSetName.name());
        // Expected result: the two plain Soups at position 1 add up to 5 (2 + 3) in the first
        // Soup's place. The set members and the formula item stay unchanged. The second plain Fish
        // stays apart from the first, which is followed by its formula item, and the Tea at
        // position 3 is not merged into the set's Tea.
        StructData data = doc(item("Soup", "2", 1, 6), set, flag(item("Soup", "1", 1, 2), "IsGastroSetItem"),
                flag(item("Tea", "1", 1, 3), "IsGastroSetItem"), item("Fish", "1", 2, 4),
                flag(item("Fish", "0.35", 2, 5), "IsFormulaItem"), item("Soup", "3", 1, 7),
                item("Fish", "1", 2, 8), item("Tea", "1", 3, 9));
        Document d = DocumentFactory.create(data);
        // The change flag set before merging must carry over to the merged document.
        d.markChanged();
        Document m = ItemMerger.mergeItems(d);
        assertArrayEquals(new String[]{"Soup 5", "Menu 1", "Soup 1", "Tea 1", "Fish 1", "Fish 0.35", "Fish 1", "Tea 1"},
                merged(m));
        assertTrue(m.isChanged());
    }

    @Test
    public void mergeItemsKeepsOtherCommentsApartAndHandlesNormalStorno() throws Exception {
        // This Soup has its own CommentsToItem, so it stays a separate line.
        StructData commented = item("Soup", "1", 1, 2);
        commented.setString("CommentsToItem", "extra");
        StructData changed = storno(item("Soup", "1", 1, 3), "Normal");
        changed.setBoolean("IsChanged", true);
        Document m = ItemMerger.mergeItems(DocumentFactory.create(doc(item("Soup", "2", 1, 1), commented, changed)));
        // an incoming "Normal" storno adds no quantity but hands on its change flag
        assertArrayEquals(new String[]{"Soup 2", "Soup 1"}, merged(m));
        assertTrue(((OrderItem) m.getItem(0)).isChanged());
        // a "Normal" storno already in the group takes the next quantity and is no longer a storno
        m = ItemMerger.mergeItems(DocumentFactory.create(doc(storno(item("Soup", "2", 1, 1), "Normal"),
                item("Soup", "3", 1, 2), item("Soup", "1", 1, 3))));
        // The storno's 2 is replaced by the next item's 3, and the last item then adds 1, giving
        // 4.
        assertArrayEquals(new String[]{"Soup 4"}, merged(m));
        // Once it is no longer a storno, the merged item's variant is empty.
        assertEquals("", m.getItem(0).getVariant());
    }
}
