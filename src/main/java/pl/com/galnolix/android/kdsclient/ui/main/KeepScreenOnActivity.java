package pl.com.galnolix.android.kdsclient.ui.main;

import android.content.SharedPreferences;
import android.view.WindowManager;

import pl.com.galnolix.android.kdsclient.main.TAppKDSClient;

import androidx.appcompat.app.AppCompatActivity;

/*
Klasa bazowa dla ekranów aplikacji wymagających utrzymania się
ekranu w trybie aktywnym.
 */
public abstract class KeepScreenOnActivity extends AppCompatActivity {
    @Override
    protected void onResume() {
        super.onResume();

        // Jeśli ekran nie ma być wygaszany to dodaj flagę okna FLAG_KEEP_SCREEN_ON,
        // ponieważ ta blokuje automatyczne wygaszanie ekranu.

        SharedPreferences settings = TAppKDSClient.getInstance().getDefaultPreferences();
        // A missing key reads as true, so the screen is kept on only when the setting was stored
        // as false.
        boolean screenOff = settings.getBoolean("Basic/ScreenOff", true);

        // The flag is also cleared explicitly, so a changed setting takes effect on the next
        // resume.
        if(!screenOff)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
