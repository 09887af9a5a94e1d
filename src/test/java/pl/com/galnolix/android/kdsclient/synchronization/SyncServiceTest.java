/*
 * Runs the app start end to end. InitActivity initializes the app, which fetches once and starts
 * ForegroundSyncService. The service, built by hand from the recorded intent, shows its foreground
 * notification and fetches again on its timer. Two replies are queued before the start: an order,
 * then an only-row that keeps it. After the server stops, reachability reads false for a bare host
 * and for a non-numeric port, while the syncing flag stays set.
 */
package pl.com.galnolix.android.kdsclient.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.com.galnolix.android.kdsclient.KitchenJson.item;
import static pl.com.galnolix.android.kdsclient.KitchenJson.list;
import static pl.com.galnolix.android.kdsclient.KitchenJson.only;
import static pl.com.galnolix.android.kdsclient.KitchenJson.order;
import static pl.com.galnolix.android.kdsclient.Waits.waitFor;

import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.Arrays;

import okhttp3.mockwebserver.MockWebServer;
import pl.com.galnolix.android.kdsclient.KitchenJson;
import pl.com.galnolix.android.kdsclient.R;
import pl.com.galnolix.android.kdsclient.main.TAppKDSClient;
import pl.com.galnolix.android.kdsclient.ui.init.InitActivity;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    @Test
    public void startedServiceFetchesAgainAfterTheTimerAndShowsItsNotification() throws Exception {
        TAppKDSClient app = TAppKDSClient.getInstance();
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        KitchenJson.use(server);
        // A short SyncTimer lets the second fetch arrive within the 15 s wait below.
        app.getDefaultPreferences().edit().putString("DataExchange/SyncTimer", "1").commit();
        server.enqueue(list(order(101, "20261216101000000", item("Soup", "1", 1, 1, ""))));
        server.enqueue(list(only(101)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.READ_PHONE_NUMBERS", "android.permission.READ_MEDIA_IMAGES");
        Robolectric.buildActivity(InitActivity.class).setup();
        waitFor(app::isInitializationFinished);
        // The fetch made during initialization carries no LastTime.
        assertEquals("/kitchen/doc/get?KDSClientNumber=7", server.takeRequest().getPath());

        // Robolectric records started services instead of running them, so the service is built
        // from the recorded intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ForegroundSyncService.class.getName(), intent.getComponent().getClassName());
        ForegroundSyncService service = Robolectric.buildService(ForegroundSyncService.class, intent)
                .create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.running_notification_title),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // The timed fetch sends the first reply's lastUpdate as LastTime.
        String next = server.takeRequest(15, java.util.concurrent.TimeUnit.SECONDS).getPath();
        assertEquals("/kitchen/doc/get?KDSClientNumber=7&LastTime=20261216101000000", next);
        // a further start command leaves one sync loop running
        service.onStartCommand(intent, 0, 2);
        // Counts the threads that are running code of the service's nested classes. Exactly one
        // shows that the second start command did not start another loop.
        assertEquals(1, Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().startsWith(ForegroundSyncService.class.getName() + "$"))).count());
        server.shutdown();

        // Once the server is down, both a host with no port and a port given as text count as
        // unreachable.
        for (String host : new String[]{"127.0.0.1", "127.0.0.1:http"}) {
            app.getDefaultPreferences().edit().putString("KitchenServer/Host", host).commit();
            assertFalse(host, app.isKitchenServerReachable());
        }
        // isSyncing stays true after the failed checks.
        assertTrue(app.isSyncing());
    }
}
