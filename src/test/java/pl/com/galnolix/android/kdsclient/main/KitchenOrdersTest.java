/*
 * Tests how TAppKDSClient syncs kitchen documents against a MockWebServer on loopback.
 * fetchDocuments merges each reply into the getDocuments list and sends the newest seen lastUpdate
 * as LastTime. sendDocStatus posts a status and drops the document only on success. Every test
 * starts a fresh server and writes its address into the app's preferences. fetch must enqueue its
 * reply before it calls fetchDocuments, and then idles the looper before reading the list.
 */
package pl.com.galnolix.android.kdsclient.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static pl.com.galnolix.android.kdsclient.KitchenJson.ID;
import static pl.com.galnolix.android.kdsclient.KitchenJson.idle;
import static pl.com.galnolix.android.kdsclient.KitchenJson.item;
import static pl.com.galnolix.android.kdsclient.KitchenJson.list;
import static pl.com.galnolix.android.kdsclient.KitchenJson.only;
import static pl.com.galnolix.android.kdsclient.KitchenJson.order;
import static pl.com.galnolix.android.kdsclient.Waits.onWorker;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.List;

import app.document2.Document;
import app.tabledata.Identifier;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import pl.com.galnolix.android.kdsclient.KitchenJson;
import udr.identifier.api.IdentifierServiceFactory;

@RunWith(RobolectricTestRunner.class)
public class KitchenOrdersTest {
    private final MockWebServer server = new MockWebServer();
    private final TAppKDSClient app = TAppKDSClient.getInstance();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and KitchenJson.use writes that port into the
        // preferences.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        KitchenJson.use(server);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Queues exactly one reply, so each fetchDocuments call uses up one response. The idle gives
     * main-thread work 100 ms to run before the list value is read.
     */
    private List<Document> fetch(MockResponse response) {
        server.enqueue(response);
        app.fetchDocuments(null, null);
        idle();
        return app.getDocuments().getValue();
    }

    /**
     * Turns the identifier back into its string form, for example ID + "103".
     */
    private static String docId(Document doc) throws Exception {
        return IdentifierServiceFactory.create().format(doc.getDocId());
    }

    @Test
    public void fetchImportsOrdersKeepsOnlyDokIdRowsAndSendsLastTime() throws Exception {
        List<Document> first = fetch(list(order(101, "20261216101000000", item("Soup", "1", 1, 1, "")),
                order(102, "20261216102000000", item("Tea", "2", 2, 2, ""))));
        assertEquals(2, first.size());
        assertEquals("A-101", first.get(0).getOrderNo());
        // The first fetch has no LastTime parameter.
        assertEquals("/kitchen/doc/get?KDSClientNumber=7", server.takeRequest().getPath());

        // 101 is kept as held, 102 is not mentioned and goes, 103 is new but older: LastTime stays
        List<Document> second = fetch(list(only(101), order(103, "20261216090000000", item("Cake", "1", 1, 3, ""))));
        assertEquals(2, second.size());
        // The held document 101 is the same instance, not a new object rebuilt from the reply.
        assertSame(first.get(0), second.get(0));
        assertEquals(ID + "103", docId(second.get(1)));
        // LastTime is the greatest lastUpdate seen so far, which is 102's, even though 102 was
        // dropped and 103 arrived later with an earlier value.
        assertEquals("/kitchen/doc/get?KDSClientNumber=7&LastTime=20261216102000000", server.takeRequest().getPath());
        // A reply made only of only-rows leaves LastTime where it was.
        fetch(list(only(101)));
        assertEquals("/kitchen/doc/get?KDSClientNumber=7&LastTime=20261216102000000", server.takeRequest().getPath());

        // an empty body, a list-less answer and a 403 leave the list as it is
        assertEquals(1, fetch(new MockResponse().setBody("")).size());
        assertEquals(1, fetch(new MockResponse().setBody("{}")).size());
        assertEquals(1, fetch(new MockResponse().setResponseCode(403)).size());
    }

    @Test
    public void forbiddenFetchAlertsTheActivity() throws Exception {
        // A plain activity with the app theme, on which the app shows its alert.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(pl.com.galnolix.android.kdsclient.R.style.AppTheme);
        server.enqueue(new MockResponse().setResponseCode(403));
        // When given an activity, fetchDocuments blocks its thread until the forbidden alert is
        // answered, so it runs through onWorker. button1 is the alert's positive button.
        onWorker(() -> app.fetchDocuments(activity, null), dialog -> {
            TextView message = dialog.findViewById(android.R.id.message);
            assertEquals(app.getString(pl.com.galnolix.android.kdsclient.R.string.sync_kitchen_orders_forbidden),
                    message.getText().toString());
            dialog.findViewById(android.R.id.button1).performClick();
        });
    }

    @Test
    public void markReadyPostsTheStatusAndRemovesTheOrderOnlyOnSuccess() throws Exception {
        fetch(list(order(101, "20261216101000000", item("Soup", "1", 1, 1, "")),
                order(102, "20261216102000000", item("Tea", "1", 1, 2, ""))));
        server.takeRequest();
        // Documents keep reply order, so index 0 is order 101.
        Identifier id101 = app.getDocuments().getValue().get(0).getDocId();

        // Both 403 and 404 return FAILED and leave both documents in the list.
        for (int code : new int[]{403, 404}) {
            server.enqueue(new MockResponse().setResponseCode(code));
            assertEquals(TAppKDSClient.RequestResult.FAILED, app.sendDocStatus(id101, "Gotowe", null));
            // Takes out the recorded post so that the later takeRequest gets the successful one.
            server.takeRequest();
            idle();
            assertEquals(2, app.getDocuments().getValue().size());
        }

        // An empty 200 reply is enough for SUCCESS.
        server.enqueue(new MockResponse());
        assertEquals(TAppKDSClient.RequestResult.SUCCESS, app.sendDocStatus(id101, "Gotowe", null));
        RecordedRequest post = server.takeRequest();
        assertEquals("/kitchen/doc/status/post", post.getPath());
        String body = post.getBody().readUtf8();
        // The body is checked by substring, so field order and spacing do not matter. The body
        // itself is the failure message.
        assertTrue(body, body.contains("\"E_DokId\":\"" + ID + "101\"") && body.contains("\"X_Status\":\"Gotowe\"")
                && body.contains("\"I_KDSClientNumber\":\"7\""));
        idle();
        // Only a success removes 101. 102 remains.
        assertEquals(1, app.getDocuments().getValue().size());
        assertEquals(ID + "102", docId(app.getDocuments().getValue().get(0)));

        // With no server listening, the result is NO_CONNECTION rather than FAILED.
        server.shutdown();
        assertEquals(TAppKDSClient.RequestResult.NO_CONNECTION, app.sendDocStatus(id101, "Gotowe", null));
    }
}
