/*
 * Checks that SerialPortPreferenceDialog reads the stored port text into a connection type and a
 * port name, and that a device model with a fixed port overrides that text. attach puts a fresh
 * preference keyed Printer/Port on a new screen, which binds it to the default shared preferences.
 * field reads the private portType and portName through reflection. NextProApplication replaces
 * the application for one test so that getEdition reports that model.
 */
package pl.com.galnolix.android.commonui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import app.base.BaseApplication;
import app.device.DeviceProfile;
import app.document.DocumentProcessor;
import app.endpoint.ConnectionEndpoint.ConnectionType;

@RunWith(RobolectricTestRunner.class)
public class SerialPortPreferenceDialogTest {
    public static class NextProApplication extends BaseApplication {
        @Override
        public DeviceProfile getEdition() {
            return new DeviceProfile(DeviceProfile.DeviceModel.K30_NextPro);
        }

        @Override
        public DocumentProcessor getDocumentProcessor() {
            return null;
        }
    }

    @Test
    public void dialogAndStoredValueParsedIntoEndpoint() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The value is stored before attach, so it is used instead of the null default. It holds a
        // type, a colon, then host and port separated by a semicolon; portName shows host and port
        // joined with a colon.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("Printer/Port", "TCPIP:localhost;9100").commit();
        SerialPortPreferenceDialog preference = attach(context, null);

        assertNotNull(LayoutInflater.from(context).inflate(preference.getDialogLayoutResource(), null)
                .findViewById(android.R.id.message));
        assertEquals("OK", preference.getPositiveButtonText());
        assertEquals("Cancel", preference.getNegativeButtonText());
        assertEquals(ConnectionType.TCPIP, field(preference, "portType"));
        assertEquals("localhost:9100", field(preference, "portName"));
    }

    @Test
    @Config(application = NextProApplication.class)
    public void nextFamilyDeviceTakesItsFixedPort() throws Exception {
        // The TCP text arrives here only as the default value, yet the fixed model's UNIX port is
        // taken.
        SerialPortPreferenceDialog preference = attach(RuntimeEnvironment.getApplication(), "TCPIP:localhost;9100");
        assertEquals(ConnectionType.UNIX, field(preference, "portType"));
        assertEquals("pl.novitus.k17.ports.ext2", field(preference, "portName"));
    }

    private static SerialPortPreferenceDialog attach(Context context, String defaultValue) {
        PreferenceScreen screen = new PreferenceManager(context).createPreferenceScreen(context);
        SerialPortPreferenceDialog preference = new SerialPortPreferenceDialog(context, null);
        preference.setKey("Printer/Port");
        // The default is set before addPreference, so it is already in place when attaching makes
        // the preference read its stored or default value.
        preference.setDefaultValue(defaultValue);
        screen.addPreference(preference);
        return preference;
    }

    private static Object field(SerialPortPreferenceDialog preference, String name) throws Exception {
        Field field = SerialPortPreferenceDialog.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(preference);
    }
}
