/*
 * Robolectric tests that run every dialog case against both DialogHandler implementations,
 * AlertDialogs and LibraryDialogs, on a settings activity. Helper methods find the latest dialog
 * shown and read its title, message and buttons, whose ids differ between the platform AlertDialog
 * and the AppCompat one. Blocking calls such as showChoice and showAlert are started through
 * Waits.onWorker, whose second argument acts on the dialog shown so that the blocked call can
 * return.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pl.com.galnolix.android.kdsclient.Waits.idle;
import static pl.com.galnolix.android.kdsclient.Waits.onWorker;
import static pl.com.galnolix.android.kdsclient.Waits.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Button;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.base.DialogHandler.Answer;
import app.res.AppStrings;
import pl.com.galnolix.android.kdsclient.R;
import pl.com.galnolix.android.kdsclient.settings.SettingsActivity;

/** The library twins of the app's dialogs, AlertDialogs and LibraryDialogs, each case run on both. */
@RunWith(RobolectricTestRunner.class)
public class LibraryDialogsTest {

    /**
     * Each test loops over this array, so both handlers must pass the same assertions.
     */
    private final DialogHandler[] twins = {new AlertDialogs(), new LibraryDialogs()};
    private Activity activity;

    @Before
    public void setUp() {
        // Robolectric's setup drives the activity through create, start and resume, so dialogs
        // have a window to attach to.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static Dialog latest() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails both for a dialog that was built but never shown and for one already dismissed.
        assertTrue(d.isShowing());
        return d;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String title(Dialog d) {
        // The platform dialog's title id belongs to the android package and is looked up at run
        // time; the AppCompat dialog uses the id from its own R class.
        return text(d, d instanceof android.app.AlertDialog
                ? Resources.getSystem().getIdentifier("alertTitle", "id", "android")
                : androidx.appcompat.R.id.alertTitle);
    }

    private static Button button(Dialog d, int which) {
        return d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) d).getButton(which);
    }

    private static void press(Dialog d, int which) {
        button(d, which).performClick();
    }

    private Answer choose(DialogHandler h, Consumer<Dialog> answer) throws InterruptedException {
        AtomicReference<Answer> result = new AtomicReference<>();
        // showChoice runs through onWorker, and the AtomicReference carries its answer back to the
        // test thread.
        onWorker(() -> result.set(h.showChoice(activity, "Order", "Close it?", "Yes", "No", "Later", true)), answer);
        return result.get();
    }

    private String errorText(DialogHandler h, String message, Throwable e) {
        h.showErrorDetails(activity, "Title", message, e);
        return text(latest(), android.R.id.message);
    }

    @Test
    public void showMessage() {
        for (DialogHandler h : twins) {
            h.showMessage(activity, "Note", "Order 12 is late");
            Dialog d = latest();
            assertEquals("Note", title(d));
            assertEquals("Order 12 is late", text(d, android.R.id.message));
            assertEquals(activity.getString(AppStrings.okText), button(d, DialogInterface.BUTTON_POSITIVE).getText().toString());
            press(d, DialogInterface.BUTTON_POSITIVE);
            // Checked after idle(), so the dismissal need not take effect inside the click itself.
            idle();
            assertFalse(d.isShowing());
        }
    }

    @Test
    public void choiceOffTheMainThreadReturnsTheButtonPressedAndBackCancels() throws Exception {
        for (DialogHandler h : twins) {
            assertEquals(Answer.YES, choose(h, d -> press(d, DialogInterface.BUTTON_POSITIVE)));
            assertEquals(Answer.NO, choose(h, d -> press(d, DialogInterface.BUTTON_NEGATIVE)));
            // The neutral button ("Later") and Back both give CANCEL, so a caller cannot tell them
            // apart.
            assertEquals(Answer.CANCEL, choose(h, d -> press(d, DialogInterface.BUTTON_NEUTRAL)));
            assertEquals(Answer.CANCEL, choose(h, Dialog::onBackPressed));
        }
    }

    @Test
    public void alertOffTheMainThreadWaitsForOk() throws Exception {
        for (DialogHandler h : twins) {
            onWorker(() -> h.showAlert(activity, "Error", "No server"), d -> {
                assertEquals("No server", text(d, android.R.id.message));
                press(d, DialogInterface.BUTTON_POSITIVE);
            });
        }
    }

    @Test
    public void errorShowsItsCauseChain() {
        for (DialogHandler h : twins) {
            Exception e = new Exception("Save failed",
                    new RuntimeException("Disk full", new IllegalStateException("Disk full", new Error())));
            // Each cause is numbered and quoted, with a blank line between entries. A repeated
            // message still gets its own entry, and the Error with no message shows as "null".
            // Here e's own message matches the text, and listing starts at its cause.
            assertEquals("Save failed\n\nCause 1: \"Disk full\"\n\nCause 2: \"Disk full\"\n\nCause 3: \"null\"",
                    errorText(h, "Save failed", e));

            Throwable chain = new Exception("m11");
            // This builds m0 wrapping m1 and so on down to m11, twelve links in all. With the text
            // "Top", listing starts at m0 itself, so Cause 10 is m9, and "(...)" shows that more
            // causes were left out.
            for (int i = 10; i >= 0; i--)
                chain = new Exception("m" + i, chain);
            assertTrue(errorText(h, "Top", chain).endsWith("Cause 10: \"m9\"\n\n(...)"));

            // A NullPointerException makes the whole text just the simple class name, leaving out
            // both the given text and its own message.
            assertEquals("NullPointerException", errorText(h, "Top", new NullPointerException("x")));

            // With a string resource as the message, the title is errorTitle and the exception
            // itself becomes Cause 1.
            h.showError(activity, R.string.connection_timeout, new Exception("TIMEOUT"));
            assertEquals(activity.getString(AppStrings.errorTitle), title(latest()));
            assertEquals("Connection timed out\n\nCause 1: \"TIMEOUT\"", text(latest(), android.R.id.message));
        }
    }
}
