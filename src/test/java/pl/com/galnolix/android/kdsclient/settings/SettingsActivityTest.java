/*
 * Drives SettingsActivity and its MainSettingsFragment in Robolectric. It covers the title and
 * preference count, going back by the up arrow or a sideways fling, client number validation, the
 * keep-screen-on switch and the chosen language. The helpers reach preferences through the
 * fragment in settings_content_frame and fill in the client number dialog the way a user would.
 * They idle the main looper so fragment transactions and dialogs settle before the asserts. Where
 * a starting value matters, a test commits it to the app's default preferences before it builds
 * the activity.
 */
package pl.com.galnolix.android.kdsclient.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.SwitchPreferenceCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import date.period.DateFactory;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import pl.com.galnolix.android.kdsclient.R;
import pl.com.galnolix.android.kdsclient.main.TAppKDSClient;
import pl.com.galnolix.android.kdsclient.settings.custompreference.DoubleEditTextPreference;
import pl.com.galnolix.android.kdsclient.ui.init.InitActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static SharedPreferences prefs() {
        return TAppKDSClient.getInstance().getDefaultPreferences();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainSettingsFragment fragment(SettingsActivity activity) {
        // The cast fails if the content frame holds any other fragment.
        return (MainSettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.settings_content_frame);
    }

    /** Types the value into the client number's own dialog and presses its OK button. */
    private static void enterClientNumber(SettingsActivity activity, String value) {
        // The click shows the preference's edit dialog through a fragment transaction. The idle
        // runs that transaction so the fragment can be found by its tag.
        fragment(activity).findPreference("KDSClientNumber").performClick();
        idle();
        // The dialog fragment is registered in the settings fragment's parent manager under the
        // preference library's dialog tag.
        DialogFragment df = (DialogFragment) fragment(activity).getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        AlertDialog d = (AlertDialog) df.getDialog();
        ((EditText) d.findViewById(android.R.id.edit)).setText(value);
        // OK hands the text to the preference's check. A rejected value shows a warning dialog and
        // leaves the stored value unchanged.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String latestMessage() {
        // Reads whatever dialog was shown last and insists that it is still on screen.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void showsTitleAndPreferencesAndUpArrowGoesBack() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Settings", activity.getSupportActionBar().getTitle().toString());
        MainSettingsFragment f = fragment(activity);
        // The screen has five top-level preferences, so adding or removing one changes this count.
        assertEquals(5, f.getPreferenceScreen().getPreferenceCount());
        assertTrue(f.findPreference("KitchenServer/Host") instanceof DoubleEditTextPreference);

        assertFalse(activity.isFinishing());
        // android.R.id.home is the action bar's up arrow.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void horizontalFlingGoesBack() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // All events share down time t and are 20 ms apart.
        long t = SystemClock.uptimeMillis();
        // x rises from 100 to 500 over 60 ms while y stays at 300, which makes a fast horizontal
        // swipe. The first event is DOWN, the last is UP and the rest are MOVE.
        float[] xs = {100, 250, 400, 500};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * i, action, xs[i], 300, 0));
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void goodClientNumberIsStoredAndNextFetchSendsNoLastTime() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // The empty body answers the single fetch made after the number is stored.
            server.enqueue(new MockResponse().setBody(""));
            server.start();
            prefs().edit().putString("KitchenServer/Host", server.getHostName() + ":" + server.getPort()).commit();
            // A last sync time is set first, so the test can show that storing a new client number
            // clears it.
            TAppKDSClient.getInstance().setLastSyncTime(DateFactory.now());
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

            enterClientNumber(activity, "7");

            assertEquals("7", prefs().getString("KDSClientNumber", null));
            TAppKDSClient.getInstance().fetchDocuments(null, null);
            // No LastTime in the path means that storing the number reset the sync time.
            assertEquals("/kitchen/doc/get?KDSClientNumber=7", server.takeRequest().getPath());
        }
    }

    @Test
    public void badClientNumbersShowTheirWarningAndKeepTheOldValue() {
        // Every rejected entry below must leave this starting value 5 in place.
        prefs().edit().putString("KDSClientNumber", "5").commit();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        enterClientNumber(activity, "");
        assertEquals(activity.getString(R.string.warning_empty_quantity), latestMessage());
        // Zero and a negative number share the same warning, which differs from the one for an
        // empty field.
        enterClientNumber(activity, "0");
        assertEquals(activity.getString(R.string.warning_quantity_not_greater_than_zero), latestMessage());
        enterClientNumber(activity, "-3");
        assertEquals(activity.getString(R.string.warning_quantity_not_greater_than_zero), latestMessage());
        // "1.5" is not stored either, and the dialog it leaves shows an empty message.
        enterClientNumber(activity, "1.5");
        assertEquals("", latestMessage());
        assertEquals("5", prefs().getString("KDSClientNumber", null));
    }

    @Test
    public void screenOffSwitchTakesEffectOnEachResume() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        // Only the keep-screen-on bit is compared, so other window flags do not matter.
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // unset, the screen may turn off, and opening the settings screen keeps it so
        controller.pause().resume();
        assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);
        SwitchPreferenceCompat screenOff = fragment(activity).findPreference("Basic/ScreenOff");
        // With nothing stored, the switch reads as checked.
        assertTrue(screenOff.isChecked());

        // The flag changes only on resume, which is why every click is followed by a pause and a
        // resume. Unchecked sets keep-screen-on and checked clears it again.
        screenOff.performClick();
        controller.pause().resume();
        assertEquals(keepOn, activity.getWindow().getAttributes().flags & keepOn);

        screenOff.performClick();
        controller.pause().resume();
        assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);
    }

    @Test
    public void chosenLanguageSetsTheLocaleOfTheNextStart() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListPreference) fragment(activity).findPreference("Basic/Language")).setValue("en_us");

        InitActivity init = Robolectric.buildActivity(InitActivity.class).create().get();
        // The first locale's language equals the stored value exactly.
        assertEquals("en_us", init.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
