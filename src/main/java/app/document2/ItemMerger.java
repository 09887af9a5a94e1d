/*
 * Merges equal line items of a document into single entries while keeping set and formula items
 * next to their leading item. mergeItems rebuilds a copy of the document from its JSON form, then
 * walks the copy's items in order and sorts each into an insertion-ordered map. Gastro set headers
 * and formula heads take the items that follow them. Every other item goes under a key built from
 * its name, position and attributes, where it is either merged into an equal entry or appended.
 * The map's lists are then flattened, in first-seen key order, into the copy, which is returned.
 */
package app.document2;

import app.math.decimal.Quantity;
import app.tabledata.DataException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods and keeps no state between calls.
 */
public class ItemMerger {

    /**
     * Two items are equal when their comments match, their attribute arrays have the same length,
     * each attribute of one also occurs in the other, and their positions match. A null attribute
     * array counts as empty. Order and repeat counts are not compared: with the same comment and
     * position, {"a","a","b"} and {"a","b","b"} are equal. {"a","a"} and {"a","b"} are not,
     * because retainAll on the second removes "b" and reports a change.
     */
    private static boolean isSameItem(Document.DocumentItem item, Document.DocumentItem itemToCompare) {
        if (!item.getComment().equals(itemToCompare.getComment())) return false;
        String [] attr1 = item.getAttributes() == null ? new String[0] : item.getAttributes();
        String [] attr2 = itemToCompare.getAttributes() == null ? new String[0] : itemToCompare.getAttributes();
        if (attr1.length != attr2.length) return false;
        Collection<String> l = new ArrayList<>(Arrays.asList(attr1));
        Collection<String> l2 = new ArrayList<>(Arrays.asList(attr2));
        return (!l.retainAll(l2)) && (!l2.retainAll(l)) && item.getPosition() == itemToCompare.getPosition();
    }

    /**
     * Flattens all given arrays into one string, putting the separator before every element except
     * the first one written, so join(",", {"3"}, {"hot","large"}) gives "3,hot,large". The check
     * is on the builder's length, so a leading empty element adds no separator: {"", "a"} gives
     * "a".
     */
    private static String join(String separator, String[]... sets) {
        StringBuilder str = new StringBuilder();

        for (String[] set : sets) {
            for (String s : set) {
                if (str.length() > 0) {
                    str.append(separator);
                }
                str.append(s);
            }
        }
        return str.toString();
    }

    public static Document mergeItems(Document document) throws DocumentException {
        DocumentImpl result;
        try {
            // The copy is built from the source's JSON form and cast to DocumentImpl, so the
            // factory has to return that type. The changed, printed and kitchen-comment-changed
            // states are then carried over by explicit calls, and a DataException from any of
            // these steps is rethrown as DocumentException with the same message.
            result = (DocumentImpl) DocumentFactory.create(document.toJson());
            if (document.isChanged()) result.markChanged();

            result.setPrinted(document.isPrinted());
            result.setKitchenCommentChanged(document.isKitchenCommentChanged());
        } catch (DataException e) {
            throw new DocumentException(e.getMessage(), e);
        }

        ArrayList<OrderItem> resultedItemSet = new ArrayList<>(result.getItemCount());

        /*
        Items grouping and merging:
        1) A gastro set item and the set items following it are kept together under a numbered gastro set key.
        2) An item followed by formula items is kept together with them under a numbered formula key.
        3) Other items are grouped by name, position and comments; equal items within a group get their
        quantities merged.
        */
        Map<String, ArrayList<OrderItem>> itemSets = new LinkedHashMap<>();
        for (int i = 0; i < result.getItemCount(); i++) {
            OrderItem item = result.getItem(i);
            OrderItem nextItem = (i + 1) < result.getItemCount() ? result.getItem(i + 1) : null;

            // Holds the list for one set or formula group before the list is stored in the map;
            // only its items list is used.
            class ItemGroup {
                private final ArrayList<OrderItem> items = new ArrayList<>();
            }

            // A gastro set header takes all directly following gastro set items. With the header at
            // 2 and set items at 3 and 4, i ends at 4 and the loop continues at 5.
            if (item.getItemType() == Document.DocumentItem.ItemType.GastroSetName) {
                ItemGroup newItemGroup = new ItemGroup();
                newItemGroup.items.add(item);
                if (nextItem != null && nextItem.isGastroSetItem()) {
                    int subItemCounter = 1;
                    while (nextItem != null && nextItem.isGastroSetItem()) {
                        newItemGroup.items.add(nextItem);
                        subItemCounter++;
                        nextItem = (i + subItemCounter) < result.getItemCount() ? result.getItem(i + subItemCounter) : null;
                    }
                    // The counter stands one past the last item taken, so it is reduced before
                    // advancing i; the loop's own increment then moves i to the first item not
                    // taken.
                    subItemCounter--;
                    i += subItemCounter;
                }
                int j = 1;
                String key;
                while(itemSets.get(key = "keyForGastroSet" + j) != null){
                    j++;
                }
                itemSets.put(key, newItemGroup.items);
                continue;
            } else {
                // A formula group is opened by whatever non-header item directly precedes one or
                // more weight-updated items. The head and its followers bypass name grouping, so
                // they are never merged with equal items elsewhere.
                if (nextItem != null && nextItem.isWeightUpdated()) {
                    ItemGroup newItemGroup = new ItemGroup();
                    newItemGroup.items.add(item);
                    int subItemCounter = 1;
                    while (nextItem != null && nextItem.isWeightUpdated()) {
                        newItemGroup.items.add(nextItem);
                        subItemCounter++;
                        nextItem = (i + subItemCounter) < result.getItemCount() ? result.getItem(i + subItemCounter) : null;
                    }

                    int j = 1;
                    String key;
                    while(itemSets.get(key = "keyForFormula" + j) != null){
                        j++;
                    }
                    itemSets.put(key, newItemGroup.items);
                    subItemCounter--;
                    i += subItemCounter;
                    continue;
                }
            }
            // The key is the name directly followed by the position and attributes joined with
            // commas: name "Soup", position 2 and attributes {"hot"} give "Soup2,hot". Items under
            // one key can still differ in comment, so each one is checked with isSameItem.
            ArrayList<OrderItem> group = itemSets.get(item.getName() + join(",", new String[]{item.getPosition() + ""}, item.getAttributes()));
            if (group == null) {
                ArrayList<OrderItem> itemList = new ArrayList<>();
                itemList.add(item);
                itemSets.put(item.getName() + join(",", new String[]{item.getPosition() + ""}, item.getAttributes()), itemList);
            } else {
                ArrayList<OrderItem> itemList = new ArrayList<>();
                boolean merged = false;
                // There is no break after a match, so every equal entry in the group takes the
                // item's quantity and change flags.
                for (OrderItem itemToCompare : group) {
                    if (isSameItem(item, itemToCompare)) {
                        merged = true;
                        // An incoming item with isVariant set and variant "Normal" contributes no
                        // quantity, only its change flags. Otherwise an existing "Normal" entry is
                        // reset to storno false with an empty variant and takes the incoming
                        // quantity in place of its own. Any other equal entry gets the sum, so 2
                        // plus 3 gives 5.
                        if(!(item.isVariant() && "Normal".equals(item.getVariant()))) {
                            Quantity newQty;
                            if (itemToCompare.isVariant() && "Normal".equals(itemToCompare.getVariant())) {
                                itemToCompare.setStorno(false);
                                itemToCompare.setStornoType("");
                                newQty = item.getQuantity();
                            } else {
                                newQty = itemToCompare.getQuantity().add(item.getQuantity());
                            }
                            itemToCompare.setQuantity(newQty);
                        }
                        if (item.isChanged()) itemToCompare.markChanged();
                        if (item.isChangedOnlyGastroComment()) {
                            itemToCompare.markGastroCommentChanged();
                        }
                        if (item.isChangedOnlyGastroComment()) {
                            itemToCompare.markGastroCommentChanged();
                        }
                    }
                }
                // an item equal to none of the group is added once
                if (!merged) itemList.add(item);
                group.addAll(itemList);
            }
        }
        // LinkedHashMap keeps keys in first-insertion order, so each group appears where its first
        // item was found and later same-key items move up to join it. For items A, B, A2, with A2
        // under A's key, the output is A, A2, B.
        for (ArrayList<OrderItem> group : itemSets.values()) {
            resultedItemSet.addAll(group);
        }
        result.setItems(resultedItemSet);
        return result;
    }
}
