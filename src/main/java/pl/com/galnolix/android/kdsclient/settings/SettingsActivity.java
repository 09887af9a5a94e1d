/*
 * Hosts the settings fragments in one content frame, starting with MainSettingsFragment. It
 * returns to the previous screen on the action bar's up arrow or on a sideways swipe. Every touch
 * passes through a gesture detector first; a qualifying fling triggers back navigation and is not
 * delivered to the views. Sub-screens named by a preference's fragment attribute replace the frame
 * and go on the back stack, so back returns to the screen that opened them.
 */
package pl.com.galnolix.android.kdsclient.settings;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;

import androidx.annotation.Keep;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import pl.com.galnolix.android.kdsclient.R;
import pl.com.galnolix.android.kdsclient.ui.main.KeepScreenOnActivity;

@Keep
public class SettingsActivity extends KeepScreenOnActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    private GestureDetectorCompat gestureDetector;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A consumed fling stops here, so the views under the finger never receive that event.
        if (this.gestureDetector.onTouchEvent(ev)){
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_settings);

        // Must exist before any touch arrives, because dispatchTouchEvent uses it without a null
        // check.
        this.gestureDetector = new GestureDetectorCompat(this, new FlingListener());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(
                    this.getResources().getString(R.string.title_activity_settings)
            );
        }

        // Display the fragment as the main content.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings_content_frame, new MainSettingsFragment())
                .commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        // The class is named by the preference's fragment attribute and built through the fragment
        // factory; the preference's extras become its arguments.
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(
                getClassLoader(),
                pref.getFragment()
        );
        fragment.setArguments(pref.getExtras());
        fragment.setTargetFragment(caller, 0);
        // Replace the existing Fragment with the new Fragment
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings_content_frame, fragment)
                .addToBackStack(null)
                .commit();
        return true;
    }

    private class FlingListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Needs more than 200 pixels of horizontal travel, more than 200 pixels per second of
            // horizontal speed, and more horizontal than vertical speed; swipes in either
            // direction count. For example, dx 250, vx 800, vy 300 goes back, while vx 800, vy 900
            // does not.
            if (Math.abs(e2.getX()-e1.getX())>200 &&
                    Math.abs(velocityX) > 200 && Math.abs(velocityX) > Math.abs(velocityY)) {
               onBackPressed();
               return true;
            }
            return false;
        }
    }
}
