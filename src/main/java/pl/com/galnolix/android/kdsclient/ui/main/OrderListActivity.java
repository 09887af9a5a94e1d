/*
 * Hosts the order list fragment under a background image, with three controls. Two arrows scroll
 * the list by asking the fragment found under the tag ORDER_LIST_FRAGMENT, and a settings icon
 * opens the settings screen. onCreate wires the controls, then places the fragment into the
 * content frame under that tag, so the lookups find it once the transaction has run. Keeping the
 * screen on is inherited from KeepScreenOnActivity.
 */
package pl.com.galnolix.android.kdsclient.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;

import pl.com.galnolix.android.kdsclient.R;
import pl.com.galnolix.android.kdsclient.settings.SettingsActivity;

/*
Ekran prezentujący listę otrzymanych zamówień oraz umożliwiający
przejście do ekranu konfiguracji aplikacji.
 */
public class OrderListActivity extends KeepScreenOnActivity {
    /*
    Listener przewijający listę zamówień wstecz.
     */
    private class ScrollBackListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            FragmentManager fm = OrderListActivity.this.getSupportFragmentManager();
            // The tag must match the one used in onCreate. The lookup returns null until the
            // asynchronous commit has executed, and then the click does nothing.
            OrderListFragment f = (OrderListFragment) fm.findFragmentByTag("ORDER_LIST_FRAGMENT");
            if(f != null)
                f.scrollBack();
        }
    }

    /*
    Listener przewijający listę zamówień do przodu.
     */
    private class ScrollForwardListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            FragmentManager fm = OrderListActivity.this.getSupportFragmentManager();
            OrderListFragment f = (OrderListFragment) fm.findFragmentByTag("ORDER_LIST_FRAGMENT");
            if(f != null)
                f.scrollForward();
        }
    }

    /*
    Listener ekranu edycji parametrów aplikacji.
    */
    private class SettingsClickListener implements View.OnClickListener {
        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            //---------------------------------------------------------------
            // Zastosuj dwusekundowy okres między kolejnymi kliknięciami przycisku
            //---------------------------------------------------------------

            if(SystemClock.elapsedRealtime() - lastClickTime < 2000) {
                return;
            }

            // The time is stamped only for clicks that pass, so repeated taps within two seconds
            // of the last accepted one open no second settings screen.
            lastClickTime = SystemClock.elapsedRealtime();

            startActivity(new Intent(OrderListActivity.this, SettingsActivity.class));
        }
    }

    @Override
    protected void onResume() {
        // The superclass onResume applies the keep-screen-on preference.
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_list);

        // Wyznacz kontrolki ekranu

        ImageView appBackgroundImageView = findViewById(R.id.app_background_image);
        ImageView leftArrow = findViewById(R.id.arrow_back);
        ImageView rightArrow = findViewById(R.id.arrow_forward);
        ImageView settingsButton = findViewById(R.id.icon_settings);

        // Wczytaj grafikę tła ekranu

        Glide.with(this)
            .load(R.drawable.background_pattern)
            .centerCrop()
            .into(appBackgroundImageView);

        // Ustaw obsługę kliknięć wyznaczonych widoków

        leftArrow.setOnClickListener(new ScrollBackListener());
        rightArrow.setOnClickListener(new ScrollForwardListener());
        settingsButton.setOnClickListener(new SettingsClickListener());

        // Umieść fragment listy zamówień w ekranie

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new OrderListFragment(), "ORDER_LIST_FRAGMENT")
                .commit();
    }
}
