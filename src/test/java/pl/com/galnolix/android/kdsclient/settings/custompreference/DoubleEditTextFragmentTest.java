/*
 * Tests the host-and-port dialog of the KitchenServer/Host preference. The dialog splits the
 * stored "host:port" into two fields and saves them joined again. It drops edits on close or back
 * and remembers the input-type switch. It also runs a connection test on a background thread
 * behind a loading dialog. open taps the preference and takes the dialog from the fragment tagged
 * DoubleEditTextPreference. check and expectError advance the looper and use Waits so the worker's
 * error dialog can appear and be answered.
 */
package pl.com.galnolix.android.kdsclient.settings.custompreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.com.galnolix.android.kdsclient.Waits.idle;
import static pl.com.galnolix.android.kdsclient.Waits.waitFor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.InputType;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.base.LoadingDialog;
import pl.com.galnolix.android.kdsclient.R;
import pl.com.galnolix.android.kdsclient.main.TAppKDSClient;
import pl.com.galnolix.android.kdsclient.settings.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class DoubleEditTextFragmentTest {

    private static SharedPreferences prefs() {
        return TAppKDSClient.getInstance().getDefaultPreferences();
    }

    /** Opens the host dialog from the settings screen, as a tap on the preference does. */
    private static Dialog open(SettingsActivity activity) {
        // Casting to the library's base fragment type is enough to call findPreference.
        androidx.preference.PreferenceFragmentCompat f = (androidx.preference.PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentById(R.id.settings_content_frame);
        f.findPreference("KitchenServer/Host").performClick();
        idle();
        // This dialog fragment sits in the activity's own fragment manager under the tag
        // "DoubleEditTextPreference", not under the preference library's dialog tag.
        DialogFragment df = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("DoubleEditTextPreference");
        return df.getDialog();
    }

    private static EditText field(Dialog d, int id) {
        return d.findViewById(id);
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void loadsSplitsAndSavesHostAndPortAndRemembersTheSwitch() {
        // "kitchen:8080" splits at the colon into the host "kitchen" and the port "8080".
        prefs().edit().putString("KitchenServer/Host", "kitchen:8080").commit();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Dialog d = open(activity);
        assertEquals("kitchen", field(d, R.id.host).getText().toString());
        assertEquals("8080", field(d, R.id.port).getText().toString());

        ((CompoundButton) d.findViewById(R.id.switch_input_type)).performClick();
        assertTrue(prefs().getBoolean("SwitchAddressInputType", false));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, field(d, R.id.port).getInputType());
        // A comma typed into the host becomes a dot, so "kds,local" reads "kds.local".
        field(d, R.id.host).setText("kds,local");
        assertEquals("kds.local", field(d, R.id.host).getText().toString());

        // Save joins host and port with a colon, giving "kds.local:8080", and closes the dialog.
        d.findViewById(R.id.btn_save).performClick();
        idle();
        assertFalse(d.isShowing());
        assertEquals("kds.local:8080", prefs().getString("KitchenServer/Host", null));

        // Reopening loads the saved host and the stored switch state.
        d = open(activity);
        assertEquals("kds.local", field(d, R.id.host).getText().toString());
        assertTrue(((CompoundButton) d.findViewById(R.id.switch_input_type)).isChecked());
    }

    @Test
    public void closeAndBackDropTheEdits() {
        prefs().edit().putString("KitchenServer/Host", "kitchen:8080").commit();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        Dialog d = open(activity);
        field(d, R.id.host).setText("other");
        // Close hides the dialog and leaves the stored address as it was.
        d.findViewById(R.id.btn_close).performClick();
        idle();
        assertFalse(d.isShowing());
        assertEquals("kitchen:8080", prefs().getString("KitchenServer/Host", null));

        d = open(activity);
        assertEquals("kitchen", field(d, R.id.host).getText().toString());
        field(d, R.id.port).setText("1");
        // Back drops the edited port in the same way.
        d.onBackPressed();
        idle();
        assertFalse(d.isShowing());
        assertEquals("kitchen:8080", prefs().getString("KitchenServer/Host", null));
    }

    /** Presses the test button after the 2 s guard against repeated taps and returns the dialog it shows. */
    private static Dialog check(Dialog d) {
        // Moving the clock 3 s ahead clears the 2 s guard, so this tap is not ignored as a repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        d.findViewById(R.id.btn_check_connection).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for the error the test thread reports, checks its text, answers it and waits for the loading dialog to go. */
    private static void expectError(Dialog d, String host, String port, String text) throws Exception {
        field(d, R.id.host).setText(host);
        field(d, R.id.port).setText(port);
        Dialog loading = check(d);
        // When the check can start, it first shows a LoadingDialog while its thread runs.
        assertTrue(loading instanceof LoadingDialog);
        assertTrue(loading.isShowing());
        waitFor(() -> ShadowDialog.getLatestDialog() != loading);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        // The error text starts with the expected line plus a newline, and more detail follows.
        // The assert prints the whole message if it fails.
        assertTrue(message(error), message(error).startsWith(text + "\n"));
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Answering the error lets the thread end, and then the loading dialog hides.
        waitFor(() -> !loading.isShowing());
    }

    @Test
    public void connectionTestReportsEmptyFieldsUnreachableServerAndMalformedAddress() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Dialog d = open(activity);
        // With only the host filled in, the check shows a message dialog at once instead of a
        // loading dialog.
        field(d, R.id.host).setText("kitchen");
        Dialog noHost = check(d);
        assertNotSame(d, noHost);
        assertEquals(activity.getString(R.string.no_host_address_check_fields), message(noHost));
        noHost.dismiss();

        String loopback = InetAddress.getLoopbackAddress().getHostAddress();
        int closedPort;
        // Binding port 0 and then closing the socket gives a port with no listener, so the
        // connection fails and is reported as connection_timeout.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        expectError(d, loopback, String.valueOf(closedPort), activity.getString(R.string.connection_timeout));
        // The non-numeric port "80a" gives wrong_server_address instead.
        expectError(d, loopback, "80a", activity.getString(R.string.wrong_server_address));

        // With a socket listening, the check succeeds quietly: the loading dialog hides and no
        // other dialog follows it.
        try (ServerSocket open = new ServerSocket(0)) {
            field(d, R.id.port).setText(String.valueOf(open.getLocalPort()));
            Dialog loading = check(d);
            waitFor(() -> !loading.isShowing());
            assertSame(loading, ShadowDialog.getLatestDialog());
        }
    }
}
