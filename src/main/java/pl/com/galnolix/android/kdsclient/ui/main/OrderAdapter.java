/*
 * Shows each received order as a card with header fields, elapsed time, kitchen comment, a ready
 * button and a nested list of positions. updateOrders takes the list delivered by LiveData,
 * optionally merges each order's items, diffs it against the shown list and dispatches the
 * changes. A handler reposts itself every minute to rebind all cards so elapsed times advance, and
 * it runs until stopRefreshTimer is called. Card width is computed once from the container width
 * and spanCount and shared by every holder.
 */
package pl.com.galnolix.android.kdsclient.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.material.button.MaterialButton;

import app.document2.Document;
import app.document2.DocumentException;
import app.document2.ItemMerger;
import app.tabledata.DataException;
import app.tabledata.Identifier;
import date.period.CalendarDate;
import date.period.DateFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import app.base.BaseApplication;
import pl.com.galnolix.android.kdsclient.R;
import pl.com.galnolix.android.kdsclient.main.TAppKDSClient;

/*
Klasa-adapter wykorzystywana do prezentacji listy zamówień.
 */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder> {
    private static class OrderDiffCallback extends DiffUtil.Callback {
        private final List<Document> oldList;
        private final List<Document> newList;

        public OrderDiffCallback(List<Document> oldList, List<Document> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Item counts are compared first; matches is only called when they are equal.
            return oldList.get(oldItemPosition).getItemCount() == newList.get(newItemPosition).getItemCount() &&
                    oldList.get(oldItemPosition).matches(newList.get(newItemPosition));
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // A DataException while reading either id counts as different items, so DiffUtil
            // treats the pair as a removal plus an insertion.
            try {
                return oldList.get(oldItemPosition).getDocId().compareTo(newList.get(newItemPosition).getDocId()) == 0;
            } catch(DataException ignore) {
            }

            return false;
        }
    }

    class OrderViewHolder extends RecyclerView.ViewHolder {
        final View rootView;
        final TextView orderNumberText;
        final TextView startTimeText;
        final TextView orderTimeText;
        final TextView posNumberText;
        final TextView tableNumberText;
        final TextView operatorNameText;
        final RecyclerView positionsList;
        final MaterialButton readyButton;
        final TextView commentText;

        public OrderViewHolder(View rootView) {
            super(rootView);

            // The first holder computes the card width and stores it in the adapter's itemWidth,
            // and every later holder reuses it. With Flexbox layout params the width is container
            // width / spanCount minus the horizontal margins; otherwise the inflated layout's own
            // width is kept.
            if(itemWidth == 0) {
                ViewGroup.LayoutParams lp = rootView.getLayoutParams();
                if(lp instanceof FlexboxLayoutManager.LayoutParams) {
                    FlexboxLayoutManager.LayoutParams flexboxLp = (FlexboxLayoutManager.LayoutParams) lp;
                    itemWidth = calcItemWidth(flexboxLp.getMarginLeft() + flexboxLp.getMarginRight());
                } else
                    itemWidth = lp.width;
            }
            // Forces every card to the shared width, replacing whatever width the layout declared.
            rootView.getLayoutParams().width = itemWidth;

            this.rootView = rootView;
            orderNumberText = rootView.findViewById(R.id.order_number);
            startTimeText = rootView.findViewById(R.id.start_time);
            orderTimeText = rootView.findViewById(R.id.order_time);
            posNumberText = rootView.findViewById(R.id.pos_number);
            tableNumberText = rootView.findViewById(R.id.table_number);
            operatorNameText = rootView.findViewById(R.id.operator_name);
            readyButton = rootView.findViewById(R.id.order_ready);
            commentText = rootView.findViewById(R.id.order_comment);
            positionsList = rootView.findViewById(R.id.positions);
        }
    }

    private static class ReadyClickListener implements View.OnClickListener {
        private final Activity activity;
        private final Identifier orderId;
        /**
         * Zero lets the first click through. Each bind installs a new listener, so the two-second
         * window is tracked per listener instance.
         */
        private long lastClickTime = 0;

        public ReadyClickListener(Activity activity, Identifier orderId) {
            this.activity = activity;
            this.orderId = orderId;
        }

        /**
         * Logs only when sendDocStatus returns SUCCESS; any other result leaves no log entry.
         */
        private void markOrderReady() {
            //----------------------------
            // Zmień status zamówienia na Gotowe
            //----------------------------

            if(TAppKDSClient.getInstance().sendDocStatus(orderId, "Gotowe",
                    activity) == TAppKDSClient.RequestResult.SUCCESS) {

                //----------------------------------------------
                // Jeśli wiadomość została wysłana to w logach umieść informację
                // o zmianie statusu dokumentu.
                //----------------------------------------------

                BaseApplication.getLogger().log(Level.INFO, TAppKDSClient.getInstance().getString(R.string.changed_document_status_to_ready, orderId));
            }
        }

        @Override
        public void onClick(View v) {
            //---------------------------------------------------------------
            // Zastosuj dwusekundowy okres między kolejnymi kliknięciami przycisku
            //---------------------------------------------------------------

            if(SystemClock.elapsedRealtime() - lastClickTime < 2000) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();

            // The status request runs on a new thread, so onClick returns to the UI at once. The
            // debounce time is stamped before the thread starts.
            new Thread(this::markOrderReady).start();
        }
    }

    /**
     * Runs each order through ItemMerger.mergeItems into a new list. An order whose merge throws
     * DocumentException is left out, so it is not displayed.
     */
    private List<Document> convertOrders(List<Document> orders) {
        List<Document> out = new ArrayList<>();
        for(int i = 0; i < orders.size(); i++) {
            try {
                out.add(ItemMerger.mergeItems(orders.get(i)));
            } catch(DocumentException ignore) {
            }
        }
        return out;
    }

    /*
    Metoda wyznacza szerokość kontrolki listy zgodnie ze wzorem:
          ( szerokość kontenera / spanCount ) -
          przekazana szerokość marginesów elementu.
     */
    private int calcItemWidth(int horizontalMargins) {
        // Example: a 1200 px container, spanCount 3 and margins of 8 + 8 give 400 - 16 = 384 px.
        return (containerWidth / spanCount) - horizontalMargins;
    }

    private String formatElapsed(Context context, CalendarDate creation) {
        // Splits the milliseconds since creation into hours and minutes. For example, 90 minutes
        // gives hours 1 and minutes 30, each followed by its suffix, while under an hour only
        // minutes appear. Hours wrap at 24, so 25 hours shows as 1 hour 0 minutes.
        long elapsed = DateFactory.now().toDate().getTime() - creation.toDate().getTime();
        int minutes = (int) ((elapsed / (60 * 1000)) % 60);
        int hours = (int) ((elapsed / (60 * 60 * 1000)) % 24);

        String out;

        if(hours != 0)
            out = hours + context.getString(R.string.shortcut_hour) + minutes + context.getString(R.string.shortcut_minutes);
        else
            out = minutes + context.getString(R.string.shortcut_minutes);

        return out;
    }

    //-- DATA MEMBERS

    private final Activity activity;
    /**
     * When true, updateOrders passes the orders through convertOrders before showing them.
     */
    private final boolean convertEnabled;
    private final int containerWidth;
    private final int spanCount = 3;
    private Runnable refreshRunnable;
    private final List<Document> orders = new ArrayList<>();
    /**
     * Card width shared by all holders; zero means not yet computed.
     */
    private int itemWidth = 0;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that builds the
     * adapter.
     */
    private Handler refreshHandler = new Handler();

    //-- METHODS

    /*
    Konstruktor tworzący obiekt adaptera.
    Parametry:
      containerWidth - Szerokość kontrolki RecyclerView wykorzystującej
        ten adapter.
     */
    public OrderAdapter(Activity activity, int containerWidth, boolean convertEnabled) {
        this.activity = activity;
        this.containerWidth = containerWidth;
        this.convertEnabled = convertEnabled;
        // The refresh timer starts with construction, so owners must call stopRefreshTimer when
        // the view goes away.
        startRefreshTimer();
    }

    @NonNull
    @Override
    public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_list_item, parent, false);
        return new OrderViewHolder(view);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void startRefreshTimer() {
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
                // Reposts itself after each rebind, so every card is rebound once a minute until
                // the callback is removed.
                refreshHandler.postDelayed(this, 60 * 1000);
            }
        };
        refreshHandler.postDelayed(refreshRunnable, 60 * 1000);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderViewHolder holder, int position) {
        Context context = holder.rootView.getContext();
        Document doc = orders.get(position);

        holder.orderNumberText.setText(context.getString(R.string.order_number,
                doc.getOrderNo()));
        holder.startTimeText.setText(doc.getCreation().format("HH:mm"));
        holder.orderTimeText.setText(formatElapsed(context, doc.getCreation()));
        holder.posNumberText.setText(context.getString(R.string.pos_number, doc.getKasaId()));
        holder.tableNumberText.setText(context.getString(R.string.table_number, doc.getGastroTableNo()));
        holder.operatorNameText.setText(context.getString(R.string.waiter_name, doc.getUserName()));

        //---------------------------------------------------
        // Jeśli jest dostępny komentarz kuchenny to pokaż go
        // na ekranie.
        //---------------------------------------------------

        if(!doc.getKitchenComment().isEmpty()) {
            holder.commentText.setVisibility(View.VISIBLE);
            holder.commentText.setText(doc.getKitchenComment());
        } else
            holder.commentText.setVisibility(View.GONE);

        //----------------------------------------------------
        // Przypisz obsługę kliknięcia przycisku Ready zamówienia
        // i konfigurację listy pozycji zamówienia.
        //----------------------------------------------------

        holder.readyButton.setOnClickListener(new ReadyClickListener(activity, doc.getDocId()));
        // Each bind gives the nested list a fresh layout manager and a PositionAdapter built from
        // this order.
        holder.positionsList.setLayoutManager(new LinearLayoutManager(context));
        holder.positionsList.setAdapter(new PositionAdapter(doc));
    }

    public void stopRefreshTimer() {
        // Removes the pending refresh post. The runnable only reposts when it runs, so no further
        // refresh follows.
        refreshHandler.removeCallbacks(refreshRunnable);
    }

    public void updateOrders(List<Document> newOrders) {
        List<Document> shownOrders = newOrders;
        if(convertEnabled)
            shownOrders = convertOrders(newOrders);

        // The callback holds a reference to this.orders, not a copy, so the diff must be computed
        // before that list is cleared and refilled. dispatchUpdatesTo then notifies the
        // RecyclerView of the changes against the new contents.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new OrderDiffCallback(this.orders, shownOrders));
        this.orders.clear();
        this.orders.addAll(shownOrders);
        diffResult.dispatchUpdatesTo(this);
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }
}
