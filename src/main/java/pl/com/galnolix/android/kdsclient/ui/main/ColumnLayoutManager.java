/*
 * Lays out adapter items top to bottom in a fixed number of equal-width columns, moves to the next
 * column when an item would pass the bottom edge, and lets the laid-out block scroll sideways.
 * onLayoutChildren places every view and records contentWidth, which scrollHorizontallyBy then
 * uses as the right limit. Scrolling only shifts the views already attached; it never adds or
 * recycles any.
 */
package pl.com.galnolix.android.kdsclient.ui.main;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class ColumnLayoutManager extends RecyclerView.LayoutManager {
    private int columnCount;         // Liczba kolum
    /**
     * Running bottom edge of each column, reset to zero at the start of every layout pass.
     */
    private int[] columnHeights;     // Tablica wysokości kolum
    private int columnWidth;         // Szerokość kolumny
    private int contentWidth;        // Szerokość całej zawartości

    public ColumnLayoutManager(int columnCount) {
        this.columnCount = columnCount;
        this.columnHeights = new int[columnCount];
    }

    /*
    Metoda wyznacza offset poziomy komponentu.
     */
    private int getHorizontalOffset() {
        // The scroll position comes from the first child's left edge: a child at left -120 means
        // 120 px scrolled.
        View firstVisibleChild = getChildAt(0);
        return (firstVisibleChild != null) ? -firstVisibleChild.getLeft() : 0;
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Jeżeli nie ma danych to nic nie rób
        if(getChildCount() == 0)
            return 0;

        // Wyznacz przesunięcie ograniczone do granic zawartości

        int leftScroll = getHorizontalOffset();
        // Clamps the new offset to 0..contentWidth-getWidth(). For example, contentWidth 1000,
        // width 900, offset 50 and dx 80 give min(100, 130) = 100, so only 50 px are consumed and
        // returned. When the content is narrower than the view the upper bound is negative, and
        // max keeps it at 0.
        leftScroll = Math.max(0, Math.min(contentWidth - getWidth(), leftScroll + dx));
        dx = leftScroll - getHorizontalOffset();

        // Przesuń widoki o żądaną wartość
        offsetChildrenHorizontal(-dx);
        return dx;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);

        // Jeżeli adapter jest pusty to wyjdź
        if(state.getItemCount() == 0 || getItemCount() == 0)
            return;

        contentWidth = 0;
        int column = 0;
        int leftOffset = 0;

        for(int i = 0; i < columnCount; i++)
            columnHeights[i] = 0;

        // Wyznacz szerokość kolumny
        columnWidth = getWidth() / columnCount;

        for(int i = 0; i < state.getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);

            int childWidth = getDecoratedMeasuredWidth(child);
            int childHeight = getDecoratedMeasuredHeight(child);

            // An item that would pass the bottom edge starts the next column at top 0. Past the
            // last column the loop stops, so later items get no view.
            if(columnHeights[column] + childHeight > getHeight()) {
                column++;
                leftOffset += columnWidth;
                if(column >= columnCount) {
                    // The child that does not fit is not kept attached.
                    removeAndRecycleView(child, recycler);
                    break;
                }
                columnHeights[column] = 0;
            }

            layoutDecorated(child, leftOffset, columnHeights[column],
                    leftOffset + childWidth, columnHeights[column] + childHeight);

            columnHeights[column] += childHeight;
            // Only the last item and items in the last column extend contentWidth. Afterwards it
            // is raised to at least the final column's start plus one column width: width 900 with
            // three columns gives at least 600 + 300 = 900.
            if(i == state.getItemCount() - 1 || column == columnCount - 1)
                contentWidth = Math.max(contentWidth, leftOffset + childWidth);
        }

        contentWidth = Math.max(contentWidth, leftOffset + columnWidth);
    }
}
