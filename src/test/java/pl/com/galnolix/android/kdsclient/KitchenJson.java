/*
 * Builds the typed JSON bodies that the kitchen server sends and points the app at a
 * MockWebServer. item makes one position and order wraps positions into a document. only names a
 * document the client already holds, and list wraps any mix of these rows into the
 * AS_KitchenDocList reply. use must run before any fetch so that requests reach the mock server
 * with client number 7.
 */
package pl.com.galnolix.android.kdsclient;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import pl.com.galnolix.android.kdsclient.main.TAppKDSClient;

/** Kitchen server answers in the typed JSON the app reads, for MockWebServer. */
public final class KitchenJson {
    /**
     * Every document id starts with this prefix and then the integer, so order(101, …) and
     * only(101) name the same document.
     */
    public static final String ID = "pl.com.galnolix.udridfactory.TUdrIdForInt|";

    /**
     * quantity goes in as a string. uuid is zero-padded into the last twelve digits of X_UUID, so
     * 3 becomes …000000000003. extra is pasted raw after X_UUID and, when not empty, must start
     * with a comma.
     */
    public static String item(String name, String quantity, int order, int uuid, String extra) {
        return String.format("{\"S_\":{\"X_ItemName\":\"%s\",\"I_ItemId\":\"1\",\"D_ItemQuantity\":\"%s\","
                + "\"B_ItemStorno\":\"false\",\"I_ItemOrder\":\"%d\",\"X_ItemType\":\"Product\","
                + "\"X_UUID\":\"00000000-0000-0000-0000-%012d\"%s}}", name, quantity, order, uuid, extra);
    }

    /**
     * id is used twice: in E_dokid after the ID prefix, and in X_orderNo as "A-<id>". The items
     * are joined with commas into AS_Items.
     */
    public static String order(int id, String lastUpdate, String... items) {
        return String.format("{\"S_\":{\"E_dokid\":\"%s%d\",\"X_orderNo\":\"A-%d\",\"X_name\":\"\",\"I_kasaid\":\"2\","
                + "\"I_printerNumber\":\"1\",\"X_UserName\":\"Anna\",\"X_GastroTableNo\":\"5\",\"X_KitchenComment\":\"Hot\","
                + "\"T_creation\":\"20261216100000000\",\"T_lastUpdate\":\"%s\",\"D_quantity\":\"1\","
                + "\"X_status\":\"DOC_OPEN\",\"B_SendError\":\"false\",\"B_isClose\":\"false\",\"B_isReturn\":\"false\","
                + "\"B_isDeleted\":\"false\",\"AS_ItemsDone\":[],\"AS_Items\":[%s]}}",
                ID, id, id, lastUpdate, String.join(",", items));
    }

    public static String only(int id) {
        return "{\"S_\":{\"E_onlyDokId\":\"" + ID + id + "\"}}";
    }

    public static MockResponse list(String... rows) {
        return new MockResponse().setBody("{\"AS_KitchenDocList\":[" + String.join(",", rows) + "]}");
    }

    /** Points the app at the server, with client number 7. */
    public static void use(MockWebServer server) {
        // commit writes at once, so a fetch that starts right after this reads the new host and
        // client number.
        TAppKDSClient.getInstance().getDefaultPreferences().edit()
                .putString("KitchenServer/Host", "127.0.0.1:" + server.getPort())
                .putString("KDSClientNumber", "7").commit();
    }

    /**
     * Advances the main looper clock by 100 ms so that delayed work posted there also runs.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
