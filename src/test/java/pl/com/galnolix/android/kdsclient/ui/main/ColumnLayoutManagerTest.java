/*
 * Checks ColumnLayoutManager on a real RecyclerView inside a plain activity. Items fill each
 * column from top to bottom, columns share the width equally, sideways scrolling stops at the
 * content edges, and items that fit in no column are left out. Fixed-size item views from a
 * minimal adapter make every position exact. The count array lets the test change the item count
 * after the adapter is attached.
 */
package pl.com.galnolix.android.kdsclient.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColumnLayoutManagerTest {
    @Test
    public void laysItemsDownEqualColumnsAndScrollsSidewaysWithinTheContent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        ColumnLayoutManager manager = new ColumnLayoutManager(3);
        list.setLayoutManager(manager);
        // 300 x 250 px: columns 100 px apart, two 150 x 100 items a column, the content 350 px wide.
        int[] count = {5};
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                item.setLayoutParams(new RecyclerView.LayoutParams(150, 100));
                return new RecyclerView.ViewHolder(item) {};
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return count[0];
            }
        });
        FrameLayout root = new FrameLayout(activity);
        root.addView(list, new FrameLayout.LayoutParams(300, 250));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();

        // Three columns in 300 px start 100 px apart. Two 100 px items fit in 250 px, so items 0–1
        // go in column one, 2–3 in column two, and 4 at the top of column three.
        int[][] expected = {{0, 0}, {0, 100}, {100, 0}, {100, 100}, {200, 0}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], manager.findViewByPosition(i).getLeft());
            assertEquals(expected[i][1], manager.findViewByPosition(i).getTop());
        }

        // The content ends at 200 + 150 = 350, which is 50 px past 300, so a 500 px scroll stops
        // at 50. That puts item 0 at -50 and item 4 at 150.
        list.scrollBy(500, 0);
        assertEquals(-50, manager.findViewByPosition(0).getLeft());
        assertEquals(150, manager.findViewByPosition(4).getLeft());
        // Scrolling back stops at the start edge.
        list.scrollBy(-500, 0);
        assertEquals(0, manager.findViewByPosition(0).getLeft());

        // a seventh item finds no column and is not kept
        count[0] = 7;
        list.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        // 3 columns × 2 rows gives 6 views, and the seventh is not laid out.
        assertEquals(6, manager.getChildCount());
    }
}
