/*
 * Start-up screen. It applies the configured language, shows the app and Android versions, and
 * asks for any missing runtime permissions. Once they are granted, it starts application
 * initialization and polls on a background thread until that finishes. The progress bar is then
 * replaced by a hint, and a tap anywhere opens the order list if initialization succeeded; this
 * screen closes either way. If any permission is denied, a warning is shown and the app exits.
 * Progress messages arriving through notifyMessage are posted to the progress text on the UI
 * thread.
 */
package pl.com.galnolix.android.kdsclient.ui.init;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import app.base.BaseApplication;
import app.callback2.ChangeListener;
import date.period.DateFactory;
import date.period.Stopwatch;
import lib.android.common.util.io.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import pl.com.galnolix.android.kdsclient.R;
import pl.com.galnolix.android.kdsclient.main.TAppKDSClient;
import pl.com.galnolix.android.kdsclient.ui.main.KeepScreenOnActivity;
import pl.com.galnolix.android.kdsclient.ui.main.OrderListActivity;

public class InitActivity extends KeepScreenOnActivity implements ChangeListener {
   private ProgressBar progressBar;
   private TextView progressText = null;
   private TextView proceedHint;
   private RelativeLayout mainLayout;

   /**
    * Only on API 23 and later, and only if the app is not already exempt, does this open the
    * system prompt to exempt the app from battery optimization. It runs each time the proceed hint
    * appears.
    */
   private void requestBatteryOptimizationExemption() {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         Intent intent = new Intent();
         String packageName = this.getPackageName();
         PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
         if (!pm.isIgnoringBatteryOptimizations(packageName)) {
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
            this.startActivity(intent);
         }
      }

   }

   /**
    * One thread shows the warning and sets the flag once showChoice returns. The other thread
    * exits the app when that flag is set or after three seconds, whichever comes first.
    */
   private void warnAndExit() {
      AtomicBoolean warningConfirmed = new AtomicBoolean(false);
      BaseApplication.getLogger().log(Level.SEVERE, this.getString(R.string.no_phone_state));
      (new Thread(() -> showWarningDialog(warningConfirmed))).start();
      (new Thread(() -> waitForWarningAndExit(warningConfirmed))).start();
   }

   /**
    * READ_PHONE_STATE is always checked. READ_PHONE_NUMBERS is checked from API 26. Image access
    * is checked through READ_MEDIA_IMAGES from API 33 and READ_EXTERNAL_STORAGE below that. For
    * example, an API 30 device with nothing granted yields READ_PHONE_STATE, READ_PHONE_NUMBERS
    * and READ_EXTERNAL_STORAGE.
    */
   private List<String> getMissingPermissions() {
      List<String> missingPermissionList = new ArrayList<>();
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
         missingPermissionList.add(Manifest.permission.READ_PHONE_STATE);
      }

      int apiLevel = Build.VERSION.SDK_INT;
      if (apiLevel >= Build.VERSION_CODES.O && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
         missingPermissionList.add(Manifest.permission.READ_PHONE_NUMBERS);
      }

      if (apiLevel >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
         missingPermissionList.add(Manifest.permission.READ_MEDIA_IMAGES);
      } else if (apiLevel < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
         missingPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
      }

      return missingPermissionList;
   }

   /**
    * The waiting thread starts before initialize is called, so it is already polling even if
    * initialize holds the calling thread until it is done.
    */
   private void startInit() {
      (new Thread(() -> this.waitForInitialization(), "InitActivity.WaitForInitialization")).start();
      TAppKDSClient.getInstance().initialize(this);
   }

   private void showWarningDialog(AtomicBoolean warningConfirmed) {
      TAppKDSClient.getDialogHelper().showChoice(this, this.getString(R.string.warning), this.getString(R.string.no_phone_state), this.getString(R.string.ok), "", "", true);
      warningConfirmed.set(true);
   }

   private void exitApp() {
      TAppKDSClient.getInstance().closeDatabase();
      this.finishAndRemoveTask();
   }

   private void waitForWarningAndExit(AtomicBoolean warningConfirmed) {
      Stopwatch timer = DateFactory.createStopwatch();
      timer.start();

      // exit once the warning has been confirmed or after three seconds at most
      while(!warningConfirmed.get() && timer.elapsedMillis() < 3000L) {
         FileUtils.sleep(50);
      }

      // Closing the database and finishing the task are posted to the UI thread because this
      // method runs on a background thread.
      this.getActivity().runOnUiThread(() -> this.exitApp());
   }

   private void onProceedClicked(View v) {
      // If initialization failed, tapping only closes this screen.
      if (TAppKDSClient.getInstance().isInitializationSuccessful()) {
         this.startActivity(new Intent(this, OrderListActivity.class));
      }

      this.finish();
   }

   private void showProceedButton() {
      // The whole layout becomes the tap target once the progress bar is gone and the hint is
      // visible.
      this.progressText.setText("");
      this.progressBar.setVisibility(View.GONE);
      this.proceedHint.setVisibility(View.VISIBLE);
      this.mainLayout.setOnClickListener((v) -> this.onProceedClicked(v));
      this.requestBatteryOptimizationExemption();
   }

   private void waitForInitialization() {
      // Checks every 100 ms, with no timeout, then hands the UI change back to the main thread.
      while(!TAppKDSClient.getInstance().isInitializationFinished()) {
         FileUtils.sleep(100);
      }

      this.runOnUiThread(() -> this.showProceedButton());
   }

   private void setProgressText(String message) {
      this.progressText.setText(message);
   }

   @Override
   public void notifyChanged() {
   }

   @Override
   public void notifyMessage(String message) {
      // progressText is null until onCreate binds the views, so messages that arrive earlier are
      // dropped.
      if (this.progressText != null) {
         this.runOnUiThread(() -> this.setProgressText(message));
      }

   }

   public Activity getActivity() {
      return this;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // The locale is applied before super.onCreate and setContentView so that the layout and its
      // strings load in the configured language.
      Locale locale = new Locale(TAppKDSClient.getLanguage());
      Configuration config = new Configuration();
      config.setLocale(locale);
      this.getResources().updateConfiguration(config, this.getResources().getDisplayMetrics());
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_init);
      this.progressBar = this.findViewById(R.id.main_barProgress);
      this.progressText = this.findViewById(R.id.main_tvProgress);
      this.proceedHint = this.findViewById(R.id.press_to_proceed);
      this.mainLayout = this.findViewById(R.id.main_layout);
      TextView appVersion = this.findViewById(R.id.main_app_version);
      TextView androidVersion = this.findViewById(R.id.main_android_version);
      ImageView imageView = this.findViewById(R.id.app_background_image);
      Glide.with(this).load(R.drawable.background_pattern).centerCrop().into(imageView);
      String versionInfo = "";

      // If the package lookup fails, the exception is swallowed and the version label stays empty.
      try {
         PackageInfo pi = TAppKDSClient.getInstance().getPackageManager().getPackageInfo(TAppKDSClient.getInstance().getPackageName(), 0);
         versionInfo = String.format("%s %s", this.getString(R.string.version), pi.versionName);
      } catch (Exception e) {
      }

      appVersion.setText(versionInfo);
      androidVersion.setText(String.format("%s %s", this.getString(R.string.android), Build.VERSION.RELEASE));
      // When the Basic/ScreenOff preference is false or missing, the window keeps the screen on.
      boolean screenOff = TAppKDSClient.getInstance().getDefaultPreferences().getBoolean("Basic/ScreenOff", false);
      if (!screenOff) {
         this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         List<String> missingPermissions = this.getMissingPermissions();
         if (!missingPermissions.isEmpty()) {
            // Request code 1043 is matched in onRequestPermissionsResult. The return defers
            // startInit until that result arrives.
            ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[0]), 1043);
            return;
         }
      }

      this.startInit();
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // Results for any other request code are ignored here.
      if (requestCode == 1043) {
         boolean allGranted = true;

         // An empty result array skips the loop and counts as all granted. A single denied
         // result is enough to take the exit path.
         for(int i = 0; i < permissions.length; ++i) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
               allGranted = false;
               break;
            }
         }

         if (allGranted) {
            this.startInit();
         } else {
            this.warnAndExit();
         }
      }

   }
}
