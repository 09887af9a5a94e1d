/*
 * Fills the app's document list from a single MockWebServer reply, then opens OrderListActivity
 * and reads its first order card. The test checks the header fields, the positions grouped by item
 * order with equal items merged, the refresh once a minute, and the arrow scrolling. The qualifier
 * fixes the screen size, so the layout is the same on every run. The server is shut down after the
 * fetch, so the activity shows only documents the app already holds.
 */
package pl.com.galnolix.android.kdsclient.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.com.galnolix.android.kdsclient.KitchenJson.item;
import static pl.com.galnolix.android.kdsclient.KitchenJson.list;
import static pl.com.galnolix.android.kdsclient.KitchenJson.order;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.time.Duration;

import okhttp3.mockwebserver.MockWebServer;
import pl.com.galnolix.android.kdsclient.KitchenJson;
import pl.com.galnolix.android.kdsclient.R;
import pl.com.galnolix.android.kdsclient.main.TAppKDSClient;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1200dp")
public class OrderListActivityTest {
    /**
     * A hidden view reads as empty, so the asserts compare only what is visible.
     */
    private static String text(View view, int id) {
        TextView text = view.findViewById(id);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void showsOrderCardsWithMergedPositionsRefreshesAndScrolls() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        KitchenJson.use(server);
        // Twelve orders: the first holds the positions under test, and the other eleven make the
        // list wide enough to scroll.
        String[] orders = new String[12];
        // The two Soup items share item order 1 and merge into one "5 x Soup" row. Steak carries
        // an item comment. Tea, at order 999, gets no group header and follows Steak, with its two
        // gastro comments as attribute lines.
        orders[0] = order(100, "20261216100000000", item("Soup", "2", 1, 1, ""), item("Soup", "3", 1, 2, ""),
                item("Steak", "1", 2, 3, ",\"X_CommentsToItem\":\"rare\""),
                item("Tea", "1", 999, 4, ",\"AX_GastroComments\":[{\"X_\":\"lemon\"},{\"X_\":\"sugar\"}]"));
        for (int i = 1; i < orders.length; i++)
            orders[i] = order(100 + i, "20261216100000000", item("Cake", "1", 1, 10 + i, ""));
        server.enqueue(list(orders));
        // The reply is used up inside fetchDocuments, so the server can shut down right after.
        TAppKDSClient.getInstance().fetchDocuments(null, null);
        server.shutdown();

        OrderListActivity activity = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        // 500 ms of looper time lets the list lay out and bind its cards.
        idle(500);
        RecyclerView list = activity.findViewById(R.id.order_list);
        View card = list.getChildAt(0);
        assertEquals("Order A-100", text(card, R.id.order_number));
        // "10:00" comes from the hour and minute of T_creation.
        assertEquals("10:00", text(card, R.id.start_time));
        assertEquals("POS 2", text(card, R.id.pos_number));
        assertEquals("Table 5", text(card, R.id.table_number));
        assertEquals("Waiter: Anna", text(card, R.id.operator_name));
        assertEquals("Hot", text(card, R.id.order_comment));

        RecyclerView positions = card.findViewById(R.id.positions);
        StringBuilder rows = new StringBuilder();
        // A group header row has an item_order view and adds only its number. An item row adds
        // quantity, name, comment and attribute separated by slashes. Every row ends with ';'.
        for (int i = 0; i < positions.getChildCount(); i++) {
            View row = positions.getChildAt(i);
            rows.append(row.findViewById(R.id.item_order) != null ? text(row, R.id.item_order)
                    : text(row, R.id.item_quantity) + " " + text(row, R.id.item_name) + "/" + text(row, R.id.item_comment)
                    + "/" + text(row, R.id.item_attribute)).append(';');
        }
        assertEquals("1;5 x Soup//;2;1 x Steak/rare/;1 x Tea//+ lemon\n+ sugar;", rows.toString());

        // the minute refresh binds the cards again
        TextView elapsed = card.findViewById(R.id.order_time);
        // The elapsed text is overwritten so that a rebind shows up as a changed value.
        elapsed.setText("x");
        // 61 s passes the minute mark, so the refresh rebinds the card.
        idle(61_000);
        assertNotEquals("x", ((TextView) list.getChildAt(0).findViewById(R.id.order_time)).getText().toString());

        // the arrows scroll sideways by a third of the list's width
        int left = list.getLayoutManager().findViewByPosition(4).getLeft();
        activity.findViewById(R.id.arrow_forward).performClick();
        idle(2000);
        assertTrue(list.getLayoutManager().findViewByPosition(4).getLeft() < left - 100);
        activity.findViewById(R.id.arrow_back).performClick();
        idle(2000);
        // Going back returns exactly to the starting offset.
        assertEquals(left, list.getLayoutManager().findViewByPosition(4).getLeft());
    }
}
