/*
 * Runs InitActivity under Robolectric with the phone and media permissions granted, and waits
 * until the press-to-proceed hint is visible as the sign that start-up has finished. The first
 * test then checks the version texts, the log file, a named watchdog thread, the
 * uncaught-exception chain and the tap that opens OrderListActivity. The second test feeds
 * permission results in by hand and checks that a denial shows a warning and then finishes the
 * activity.
 */
package pl.com.galnolix.android.kdsclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.com.galnolix.android.kdsclient.Waits.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import pl.com.galnolix.android.kdsclient.main.TAppKDSClient;
import pl.com.galnolix.android.kdsclient.ui.init.InitActivity;
import pl.com.galnolix.android.kdsclient.ui.main.OrderListActivity;

@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {
    private static String text(InitActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void initializesThenTapOpensOrderList() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.READ_PHONE_NUMBERS",
                "android.permission.READ_MEDIA_IMAGES");
        Throwable[] handedOn = new Throwable[1];
        // Installed before the activity starts, so the handler the app installs during start-up
        // passes exceptions on to this one, which records them in handedOn.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        View hint = activity.findViewById(R.id.press_to_proceed);
        waitFor(() -> hint.getVisibility() == View.VISIBLE);
        assertTrue(TAppKDSClient.getInstance().isInitializationSuccessful());
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("Version 1.0", text(activity, R.id.main_app_version));
        assertEquals("Android 15", text(activity, R.id.main_android_version));
        // By now the first log file under the app's files directory must hold the start line with
        // the app and Android versions.
        File log = new File(activity.getFilesDir(), "log/kdsclient_0.log");
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("KDSClient ver. 1.0 on 15"));
        // Start-up must leave a running thread with exactly this name.
        assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("|ANR-WatchDog|")));
        // an uncaught exception is logged, then handed on to the handler that ends the process
        Error crash = new Error("crash");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, handedOn[0]);

        ShadowActivity shadow = shadowOf(activity);
        while (shadow.getNextStartedActivity() != null) ;
        activity.findViewById(R.id.main_layout).performClick();
        Intent next = shadow.getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void deniedPermissionsWarnThenCloseTheApp() throws Exception {
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // An all-zero result array marks every permission as granted, so the activity keeps
        // running.
        activity.onRequestPermissionsResult(1043, asked, new int[asked.length]);
        assertFalse(activity.isFinishing());
        int[] denied = new int[asked.length];
        // A -1 for the first permission is a denial, and one denial is enough to bring up the
        // no_phone_state warning.
        denied[0] = -1;
        activity.onRequestPermissionsResult(1043, asked, denied);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.no_phone_state),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Pressing the dialog's positive button, button1, leads to the activity finishing.
        dialog.findViewById(android.R.id.button1).performClick();
        waitFor(activity::isFinishing);
    }
}
