/*
 * Shows the orders in a RecyclerView whose cards flow top to bottom and wrap into further columns,
 * and scrolls it sideways by a third of its width on request. onCreateView builds the adapter from
 * the screen width and connects it to the view model's LiveData, so each new order list reaches
 * updateOrders. onDestroyView stops the adapter's one-minute refresh.
 */
package pl.com.galnolix.android.kdsclient.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import pl.com.galnolix.android.kdsclient.R;

/*
Fragment wyświetlający listę otrzymanych zamówień.
 */
public class OrderListFragment extends Fragment {
    private OrderAdapter orderAdapter;
    private RecyclerView recyclerView;

    private void setupRecycler(RecyclerView view, OrderAdapter adapter) {
        view.setAdapter(adapter);
        new LinearSnapHelper().attachToRecyclerView(view);

        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(requireActivity());

        // Konfiguracja układu elementów listy
        layoutManager.setFlexDirection(FlexDirection.COLUMN);
        // COLUMN with WRAP stacks cards vertically and starts a new column when the height is used
        // up. With the adapter's fixed card width, three columns fit across.
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        layoutManager.setAlignItems(AlignItems.STRETCH);

        // Wiąż layout manager-a z kontrolka listy.
        view.setLayoutManager(layoutManager);
    }

    public void scrollBack() {
        // One third matches the adapter's spanCount of 3, so each press moves about one column; a
        // 1200 px width scrolls 400 px.
        int dx = recyclerView.getWidth() / 3;
        recyclerView.smoothScrollBy(-dx, 0);
    }

    public void scrollForward() {
        int dx = recyclerView.getWidth() / 3;
        recyclerView.smoothScrollBy(dx, 0);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);

        recyclerView = view.findViewById(R.id.order_list);
        // The screen width is used because the RecyclerView has not been measured yet. Subtracting
        // its horizontal padding gives the width the cards share.
        int containerWidth = getResources().getDisplayMetrics().widthPixels -
                recyclerView.getPaddingLeft() - recyclerView.getPaddingRight();
        orderAdapter = new OrderAdapter(requireActivity(), containerWidth, true);
        setupRecycler(recyclerView, orderAdapter);

        //-----------------------------------
        // Przypisz obiekt notyfikującego dostępność listy zamówień
        //-----------------------------------

        OrderListViewModel viewModel = new ViewModelProvider(this).get(OrderListViewModel.class);
        // Observing with the view lifecycle owner ends delivery when the view is destroyed, in
        // step with the timer stop in onDestroyView.
        viewModel.getOrders().observe(getViewLifecycleOwner(), orderAdapter::updateOrders);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        orderAdapter.stopRefreshTimer();
    }
}
