/*
 * Drives the receipt-export info activity under Robolectric with ReceiptExportHost as the
 * application, so every value on screen comes from that host's settings and in-memory database.
 * Each test opens the activity through open(), which builds it and then runs the main looper until
 * the progress bar stops showing, and reads fields back with text(). The registered test also
 * holds the database's monitor from a second thread to show that a refresh leaves the main looper
 * free and keeps the progress bar up while counting waits.
 */
package pl.com.galnolix.receiptexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.base.BaseApplication;
import app.shared.core.res.ViewIds;
import host.ReceiptExportHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = ReceiptExportHost.class)
public class NielsenInfoActivityTest {
    @Test
    public void registeredShowsCompanyAndTotalsFromTheHostDatabase() throws Exception {
        NielsenInfoActivity activity = open();
        assertEquals("Enabled", text(activity, ViewIds.enabledStatus));
        assertEquals("Registered", text(activity, ViewIds.registeredStatus));
        assertEquals("Bistro Pod Lipami Sp. z o.o.\nDługa 12/3\n80-831 Gdańsk", text(activity, ViewIds.companyAddress));
        // ReceiptExportHost's sample: 5 active receipts since registration, 2 exported, 2 with
        // neither flag, 1 not to be exported any more.
        assertEquals("5", text(activity, ViewIds.dayView));
        assertEquals("2", text(activity, ViewIds.weekView));
        assertEquals("2", text(activity, ViewIds.monthView));
        assertEquals("1", text(activity, ViewIds.yearView));
        assertEquals("No status", text(activity, ViewIds.statusView));
        View progress = activity.findViewById(ViewIds.progressBar);
        assertEquals(View.GONE, progress.getVisibility());

        // refresh counts off the UI thread: while the database is busy, the UI goes on
        Object database = BaseApplication.getInstance().getDocumentProcessor();
        // held tells the test that the lock is taken, and release lets the holder go; the 3-second
        // bound on release.await frees the lock even if an assertion fails before
        // release.countDown, so a waiting count is not blocked forever.
        CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
        new Thread(() -> {
            // ReceiptDatabase's count and rewrite are synchronized on the database itself, so
            // holding this monitor stalls any count that the refresh starts.
            synchronized (database) {
                held.countDown();
                try {
                    release.await(3, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
        }).start();
        // Clicking only once the lock is held means the refresh cannot finish before the progress
        // bar is checked.
        held.await();
        activity.findViewById(ViewIds.refreshButton).performClick();
        // The sleep gives background work time to reach the lock, and idle runs what was posted to
        // the main looper; if the click counted on the main thread, performClick would block until
        // the holder gives up after three seconds and the bar would already be hidden.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, progress.getVisibility());
        release.countDown();
        // Once released, the blocked count can finish; the wait allows about five seconds before
        // the day total is checked again.
        waitWhileLoading(progress);
        assertEquals("5", text(activity, ViewIds.dayView));
    }

    @Test
    public void unregisteredShowsDashesAndCannotRefresh() throws Exception {
        // Robolectric creates ReceiptExportHost, which sets this key to true, before each test, so
        // this commit overrides it and must come before open().
        BaseApplication.getInstance().getDefaultPreferences().edit().putBoolean("TPK/Registered", false).commit();
        NielsenInfoActivity activity = open();
        assertEquals("Not registered", text(activity, ViewIds.registeredStatus));
        for (int id : new int[]{ViewIds.registrationDate, ViewIds.companyAddress, ViewIds.dayView, ViewIds.statusView})
            assertEquals("-", text(activity, id));
        assertFalse(activity.findViewById(ViewIds.refreshButton).isEnabled());
    }

    private static NielsenInfoActivity open() throws InterruptedException {
        NielsenInfoActivity activity = Robolectric.buildActivity(NielsenInfoActivity.class).setup().get();
        waitWhileLoading(activity.findViewById(ViewIds.progressBar));
        return activity;
    }

    private static void waitWhileLoading(View progress) throws InterruptedException {
        // Stops when the bar is no longer visible or after 100 rounds of 50 ms, whichever comes
        // first; it never fails by itself, so a load that hangs shows up as a failed assertion
        // afterwards.
        for (int i = 0; i < 100 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(NielsenInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
