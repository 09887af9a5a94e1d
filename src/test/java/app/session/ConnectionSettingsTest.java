package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import app.crypto.CryptoException;
import app.crypto.DesHelper;

public class ConnectionSettingsTest {
    @Test
    public void buildsWithItsHiddenFieldsEmpty() throws Exception {
        ConnectionSettings settings = new ConnectionSettings(null, null);
        for (String path : new String[]{settings.pathA, settings.pathB, settings.pathC, settings.pathD, settings.pathE})
            assertEquals("", path);
    }

    @Test
    public void desEngineRefuses() {
        // the DES engine is a deliberate stand-in; no decoder is written for the hidden strings
        for (String text : new String[]{"001002003004005006007008", "12"}) {
            try {
                DesHelper.decryptToString(text, "key");
                fail(text);
            } catch (CryptoException expected) {
            }
        }
    }
}
