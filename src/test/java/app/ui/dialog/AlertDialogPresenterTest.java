/*
 * Drives AlertDialogPresenter against a real activity under Robolectric and reads what it shows
 * from the latest dialog. showMessage and showError are called on the main thread and checked at
 * once. showChoice and showAlert block until they are answered, so they run on a worker through
 * onWorker, whose callback receives the AlertDialog to press. errorText shows an error and returns
 * its message, where a cause chain appears as numbered, quoted cause messages.
 */
package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pl.com.galnolix.android.kdsclient.Waits.idle;
import static pl.com.galnolix.android.kdsclient.Waits.onWorker;
import static pl.com.galnolix.android.kdsclient.Waits.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.base.DialogHandler.Answer;
import pl.com.galnolix.android.kdsclient.R;
import pl.com.galnolix.android.kdsclient.settings.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogPresenterTest {

    private final AlertDialogPresenter presenter = new AlertDialogPresenter();
    private Activity activity;

    @Before
    public void setUp() {
        // The settings activity serves only as a live host window for the dialogs.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static AlertDialog latest() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Fails the test rather than letting it read a dialog that was already dismissed.
        assertTrue(d.isShowing());
        return d;
    }

    private Answer choose(Consumer<AlertDialog> answer) throws InterruptedException {
        AtomicReference<Answer> result = new AtomicReference<>();
        onWorker(() -> result.set(presenter.showChoice(activity, "Order", "Close it?", "Yes", "No", "Later", true)),
                answer);
        return result.get();
    }

    private String errorText(String message, Throwable e) {
        presenter.showErrorDetails(activity, "Title", message, e);
        return text(latest(), android.R.id.message);
    }

    @Test
    public void showsMessage() {
        presenter.showMessage(activity, "Note", "Order 12 is late");
        AlertDialog d = latest();
        assertEquals("Note", text(d, androidx.appcompat.R.id.alertTitle));
        assertEquals("Order 12 is late", text(d, android.R.id.message));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dismissal caused by the click is checked only after pending main-thread work has
        // run.
        idle();
        assertFalse(d.isShowing());
    }

    @Test
    public void choiceOffTheMainThreadReturnsTheButtonPressedAndBackCancels() throws Exception {
        // The positive, negative and neutral buttons map to YES, NO and CANCEL. The back key also
        // gives CANCEL, so the blocked caller is released.
        assertEquals(Answer.YES, choose(d -> d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
        assertEquals(Answer.NO, choose(d -> d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()));
        assertEquals(Answer.CANCEL, choose(d -> d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()));
        assertEquals(Answer.CANCEL, choose(Dialog::onBackPressed));
    }

    @Test
    public void alertOffTheMainThreadWaitsForOk() throws Exception {
        onWorker(() -> presenter.showAlert(activity, "Error", "No server"), (AlertDialog d) -> {
            assertEquals("No server", text(d, android.R.id.message));
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        });
    }

    @Test
    public void errorShowsItsCauseChain() {
        // The second cause repeats "Disk full" and is not listed again, and the innermost Error
        // has no message, so it shows as "null". The exception's own message matches the one
        // passed in, so it is not counted as a cause.
        Exception e = new Exception("Save failed",
                new RuntimeException("Disk full", new IllegalStateException("Disk full", new Error())));
        assertEquals("Save failed\n\nCause 1: \"Disk full\"\n\nCause 2: \"null\"", errorText("Save failed", e));

        Throwable chain = new Exception("m11");
        // Builds a chain with m0 on top and m11 at the bottom. Because "Top" differs from m0, m0
        // is Cause 1; listing stops at Cause 10 (m9), and the rest is shown as "(...)".
        for (int i = 10; i >= 0; i--)
            chain = new Exception("m" + i, chain);
        assertTrue(errorText("Top", chain).endsWith("Cause 10: \"m9\"\n\n(...)"));

        // For this exception only the simple class name is shown, not its message or the given
        // text.
        assertEquals("NullPointerException", errorText("Top", new NullPointerException("x")));

        // With a string resource, the message comes from that resource and the title is the
        // generic error string; the exception's message is listed as Cause 1.
        presenter.showError(activity, R.string.connection_timeout, new Exception("TIMEOUT"));
        assertEquals(activity.getString(R.string.alertUi_error), text(latest(), androidx.appcompat.R.id.alertTitle));
        assertEquals("Connection timed out\n\nCause 1: \"TIMEOUT\"", text(latest(), android.R.id.message));
    }
}
