/*
 * Lists the positions of one order, with a number row before each new group of positions. The
 * constructor flattens the order into one list of Integer group numbers and document items.
 * getItemViewType maps each entry to type 1 or 0, onCreateViewHolder inflates the matching row
 * layout, and onBindViewHolder casts the holder and the entry by that same type.
 */
package pl.com.galnolix.android.kdsclient.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.document2.Document;
import app.document2.Document.DocumentItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.com.galnolix.android.kdsclient.R;

/*
Adapter listy pozycji zamówienia.
 */
public class PositionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static class NumberViewHolder extends RecyclerView.ViewHolder {
        final View rootView;
        final TextView numberText;

        public NumberViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            numberText = rootView.findViewById(R.id.item_order);
        }
    }

    static class PositionViewHolder extends RecyclerView.ViewHolder {
        final View rootView;
        final TextView quantityText;
        final TextView nameText;
        final TextView commentText;
        final TextView attributeText;
        final Space spacer;

        public PositionViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            quantityText = rootView.findViewById(R.id.item_quantity);
            nameText = rootView.findViewById(R.id.item_name);
            spacer = rootView.findViewById(R.id.space);
            commentText = rootView.findViewById(R.id.item_comment);
            attributeText = rootView.findViewById(R.id.item_attribute);
        }
    }

    //-- DATA MEMBERS

    private final Document order;
    /**
     * Entries are either Integer group numbers or DocumentItem objects; the view types and casts
     * in binding rely on no other type appearing here.
     */
    private final List<Object> items = new ArrayList<>();

    //-- METHODS

    /*
    Konstruktor tworzący obiekt przechowujący zestaw elementów zamówienia
    oraz numery poprzedzające kolejne grupy pozycji.
     */
    public PositionAdapter(Document order) {
        this.order = order;

        // Position 999 means no group and never gets a number row. Starting at 999 makes the first
        // grouped item always get one. Example: positions 1, 1, 999, 1, 2 give [1, a, b, c, d, 2,
        // e]. Returning to group 1 after a 999 item adds no second header, because
        // lastGroupNumber is unchanged.
        int lastGroupNumber = 999;
        // An order with no items gives an empty list and no rows.
        for(int i = 0; i < order.getItemCount(); i++) {
            int groupNumber = order.getItem(i).getPosition();
            if(groupNumber != 999 && lastGroupNumber != groupNumber) {
                items.add(groupNumber);
                lastGroupNumber = groupNumber;
            }
            items.add(order.getItem(i));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 means a group number row and 0 a position row; onCreateViewHolder must use the
        // same numbers.
        return (items.get(position) instanceof Integer) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();

        if(holder.getItemViewType() == 1) {
            NumberViewHolder numberHolder = (NumberViewHolder) holder;
            // The group number is shown as plain digits, so group 2 displays as "2".
            numberHolder.numberText.setText(items.get(position).toString());
        } else {
            if(order.getItemsDone().length > 0)
                order.getItemsDone();

            // Type 0 entries are always DocumentItem, because the constructor adds only these
            // besides Integers.
            DocumentItem item = (DocumentItem) items.get(position);
            PositionViewHolder positionHolder = (PositionViewHolder) holder;

            //-----------------------------------
            // Ustaw wartości prezentowane na ekranie
            //-----------------------------------

            positionHolder.nameText.setText(item.getName());
            positionHolder.quantityText.setText(context.getString(R.string.product_quantity,
                    item.getQuantity().formatWithScale(3)));

            // INVISIBLE keeps the spacer's space and indents gastro set items; GONE removes that
            // space for the rest.
            if(item.isGastroSetItem())
                positionHolder.spacer.setVisibility(View.INVISIBLE);
            else
                positionHolder.spacer.setVisibility(View.GONE);

            //---------------------------------------------------------
            // Dla nazwy zestawu w slocie komentarza pokaż notatkę,
            // dla pozostałych pozycji komentarz pozycji.
            //---------------------------------------------------------

            DocumentItem.ItemType type = item.getItemType();
            // In both branches, null or empty text hides the comment with GONE, so a recycled row
            // always gets its visibility reset.
            if(type == DocumentItem.ItemType.GastroSetName) {
                if(item.getNote() == null || item.getNote().isEmpty())
                    positionHolder.commentText.setVisibility(View.GONE);
                else {
                    positionHolder.commentText.setText(item.getNote());
                    positionHolder.commentText.setVisibility(View.VISIBLE);
                }
            } else {
                if(item.getComment() == null || item.getComment().isEmpty())
                    positionHolder.commentText.setVisibility(View.GONE);
                else {
                    positionHolder.commentText.setText(item.getComment());
                    positionHolder.commentText.setVisibility(View.VISIBLE);
                }
            }

            // Works on a copy, so rewriting the entries leaves the array returned by getAttributes
            // unchanged. Each attribute is passed through the position_attribute format and the
            // results are joined one per line, so two attributes give two lines.
            String[] attributes = Arrays.copyOf(item.getAttributes(), item.getAttributes().length);
            if(attributes.length > 0) {
                for(int i = 0; i < attributes.length; i++)
                    attributes[i] = context.getString(R.string.position_attribute, attributes[i]);
                String attributesValue = String.join("\n", attributes);
                positionHolder.attributeText.setText(attributesValue);
                positionHolder.attributeText.setVisibility(View.VISIBLE);
            }else
                positionHolder.attributeText.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Number rows and position rows use separate layouts, chosen by the view type from
        // getItemViewType.
        return (viewType == 1) ?
                new NumberViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.order_list_position_number, parent, false)) :
                new PositionViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.order_list_position, parent, false));
    }
}
