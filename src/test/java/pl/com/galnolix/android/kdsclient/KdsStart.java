/*
 * Starts the whole client the way a device would and prints what a person would see. It stores the
 * server, the client number and the sync timer from system properties, waits through InitActivity,
 * taps on to OrderListActivity, prints the order cards and writes a screenshot. It then starts
 * ForegroundSyncService itself from the intent the app sent and keeps the main looper running,
 * printing the card list whenever it changes. idle drives the looper and answers any alert dialog
 * on every step, so a dialog never stalls the run; texts and cards turn view trees into single
 * lines for the console.
 */
package pl.com.galnolix.android.kdsclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;

import pl.com.galnolix.android.kdsclient.main.TAppKDSClient;
import pl.com.galnolix.android.kdsclient.synchronization.ForegroundSyncService;
import pl.com.galnolix.android.kdsclient.ui.init.InitActivity;
import pl.com.galnolix.android.kdsclient.ui.main.OrderListActivity;

/**
 * The start command (see README): runs the app as Android would, under Robolectric, against the kitchen
 * server at -Dkds.host, and plays the host's part of running the sync service it started. Not a test:
 * its name keeps it out of surefire's default run; it runs when named with -Dtest=KdsStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class KdsStart {
    /**
     * Sleeps in real time and advances the main looper by the same 50 ms, so background threads
     * get time while delayed main-thread messages keep pace. The do loop runs at least once, even
     * for a zero span.
     */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            answerDialog();
        } while (System.currentTimeMillis() < end);
    }

    /** Does what the person at the screen does with a dialog the app shows: reads it and presses its positive button. */
    private static void answerDialog() {
        // Iterates over a copy, since pressing buttons and idling can change the shown dialogs
        // during the loop.
        for (Dialog shown : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            // Dialogs that are not AlertDialogs, or that are already hidden, are left alone.
            if (!(shown instanceof AlertDialog) || !shown.isShowing())
                continue;
            StringBuilder title = new StringBuilder(), message = new StringBuilder();
            texts(shown.findViewById(androidx.appcompat.R.id.alertTitle), title);
            texts(shown.findViewById(android.R.id.message), message);
            System.out.println("dialog: " + title + " | " + message);
            ((AlertDialog) shown).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idles after each press, so the dismissal and whatever it triggers run before the
            // next dialog is looked at.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The texts a view shows, depth first, visible views only. */
    private static void texts(View view, StringBuilder out) {
        if (view == null || view.getVisibility() != View.VISIBLE)
            return;
        // No separator goes before the first text or after a newline, and " | " goes between
        // texts. Newlines inside a text become spaces, so each card stays on one line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(out.length() == 0 || out.charAt(out.length() - 1) == '\n' ? "" : " | ")
                    .append(((TextView) view).getText().toString().replace('\n', ' '));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
    }

    private static String cards(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        // Only the children the RecyclerView has laid out are read, so cards outside the visible
        // area are not printed; numbering starts at 1.
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder card = new StringBuilder();
            texts(list.getChildAt(i), card);
            out.append("card ").append(i + 1).append(": ").append(card).append('\n');
        }
        // An empty list prints a placeholder, so the output still shows that the list was read.
        return out.length() == 0 ? "(no orders)\n" : out.toString();
    }

    @Test
    public void start() throws Exception {
        // a device that has been up a while: the app's two-second click guards count from boot
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        TAppKDSClient app = TAppKDSClient.getInstance();
        // Each setting can be overridden with -Dkds.host, -Dkds.client and -Dkds.timer, otherwise
        // a local default is used. commit writes them before the activities read preferences.
        app.getDefaultPreferences().edit()
                .putString("KitchenServer/Host", System.getProperty("kds.host", "127.0.0.1:8765"))
                .putString("KDSClientNumber", System.getProperty("kds.client", "1"))
                .putString("DataExchange/SyncTimer", System.getProperty("kds.timer", "10")).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.READ_PHONE_NUMBERS", "android.permission.READ_MEDIA_IMAGES");

        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        View hint = init.findViewById(R.id.press_to_proceed);
        // There is no time limit here: the loop ends only when the hint becomes visible.
        while (hint.getVisibility() != View.VISIBLE)
            idle(100);
        StringBuilder initTexts = new StringBuilder();
        texts(init.getWindow().getDecorView(), initTexts);
        System.out.println("init screen: " + initTexts);
        while (shadowOf(init).getNextStartedActivity() != null) ;
        init.findViewById(R.id.main_layout).performClick();
        Intent next = shadowOf(init).getNextStartedActivity();

        // Under Robolectric the tap only records the intent, so the order list activity is built
        // here from that intent.
        OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class, next).setup().get();
        idle(500);
        RecyclerView list = orders.findViewById(R.id.order_list);
        String shown = cards(list);
        System.out.print("order list:\n" + shown);

        View root = orders.getWindow().getDecorView();
        // Rendered with the native graphics mode set on the class, at the window size the
        // qualifiers give, so the PNG holds real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // there.
        try (OutputStream png = new FileOutputStream("target/kds-orders.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("screen written to target/kds-orders.png");

        // kds.ready is a card number starting at 1; 0, or a number beyond the laid-out cards,
        // skips the tap.
        int ready = Integer.getInteger("kds.ready", 0);
        if (ready > 0 && ready <= list.getChildCount()) {
            System.out.println("tapping ready on card " + ready);
            list.getChildAt(ready - 1).findViewById(R.id.order_ready).performClick();
        }

        // The app only asked for the service to start, and nothing runs it under Robolectric, so
        // it is created here and given a start command with start id 1.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(ForegroundSyncService.class, service).create().startCommand(0, 1);
        // kds.seconds defaults to 30. Each pass compares the fresh card text with the last text
        // printed and prints it only when it differs.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("kds.seconds", 30);
        while (System.currentTimeMillis() < end) {
            idle(200);
            String now = cards(list);
            if (!now.equals(shown))
                System.out.print("order list changed:\n" + (shown = now));
        }
    }
}
