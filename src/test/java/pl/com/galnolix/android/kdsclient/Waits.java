/*
 * Lets a test wait on the app's worker threads while it pumps the Robolectric main looper, so work
 * that a worker posts to the main thread can run. waitFor polls up to 500 times, 20 ms apart
 * (about ten seconds), and then asserts. onWorker uses it to answer a dialog that blocks a worker.
 */
package pl.com.galnolix.android.kdsclient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Runs the main looper while a worker thread of the app gets on, for up to ten seconds. */
public final class Waits {
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps and then idles, so main-thread work queued by the worker can run
        // before the next check. The final assert fails if the condition never came true.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Runs the call on a worker, answers the dialog it shows while it waits, and waits for it to return. */
    @SuppressWarnings("unchecked")
    public static <D extends Dialog> void onWorker(Runnable call, Consumer<D> answer) throws InterruptedException {
        // Keeps the current dialog so a newly shown one can be told apart by reference.
        Dialog before = ShadowDialog.getLatestDialog();
        Thread worker = new Thread(call);
        worker.start();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        // The worker must still be alive, which means it is blocked on the dialog and did not
        // return first.
        assertTrue(worker.isAlive());
        D shown = (D) ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        answer.accept(shown);
        // Answering the dialog must release the worker, or this wait fails.
        waitFor(() -> !worker.isAlive());
    }
}
