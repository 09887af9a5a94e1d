/*
 * Prints the info screen's fields for two cases under Robolectric with ReceiptExportHost as the
 * application: the host's own settings, and the same settings with TPK/Registered turned off. Both
 * cases go through show(), which builds the activity, waits for the progress bar to go away and
 * prints each labelled field through print().
 */
package pl.com.galnolix.receiptexport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.base.BaseApplication;
import app.shared.core.res.ViewIds;
import host.ReceiptExportHost;

/**
 * Example, not a test: plays the host program (ReceiptExportHost with its ReceiptDatabase), opens
 * the receipt-export info screen and prints what it shows, registered and then unregistered.
 * Run: mvn -B test -Dtest=NielsenInfoExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ReceiptExportHost.class)
public class NielsenInfoExample {
    @Test
    public void registered() throws Exception {
        show("Registered");
    }

    @Test
    public void unregistered() throws Exception {
        // Robolectric creates the application, and with it the host's settings, before each test,
        // so this false replaces the host's true and must be committed before show() builds the
        // activity.
        BaseApplication.getInstance().getDefaultPreferences().edit().putBoolean("TPK/Registered", false).commit();
        show("Unregistered");
    }

    private static void show(String title) throws Exception {
        NielsenInfoActivity activity = Robolectric.buildActivity(NielsenInfoActivity.class).setup().get();
        View progress = activity.findViewById(ViewIds.progressBar);
        // The registered screen counts on a worker thread and posts the totals back.
        for (int i = 0; i < 100 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== " + title);
        print(activity, "Export", ViewIds.enabledStatus);
        print(activity, "Registration", ViewIds.registeredStatus);
        print(activity, "Registration date", ViewIds.registrationDate);
        print(activity, "Company", ViewIds.companyAddress);
        print(activity, "Day", ViewIds.dayView);
        print(activity, "Week", ViewIds.weekView);
        print(activity, "Month", ViewIds.monthView);
        print(activity, "Year", ViewIds.yearView);
        print(activity, "Last diagnostic export", ViewIds.diagnosticDateView);
        print(activity, "Last status", ViewIds.statusView);
    }

    private static void print(NielsenInfoActivity activity, String label, int id) {
        String text = ((TextView) activity.findViewById(id)).getText().toString();
        // The company address spans three lines, so line breaks are replaced with a bar to keep
        // each field on one printed line.
        System.out.println(label + ": " + text.replace("\n", " | "));
    }
}
