/*
 * Runs the same five-second sync loop as the queued variant, but inside a foreground service with
 * an ongoing notification, for API 26 and later. onCreate creates the notification channel and
 * calls startForeground. onStartCommand parses the interval, replaces the shared syncScheduler
 * field and starts the worker thread unless one is still alive. The runnable reads that field on
 * each pass, and its loop ends only when the application reports syncing is off.
 */
package pl.com.galnolix.android.kdsclient.synchronization;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;

import app.base.BaseApplication;
import app.notification.RunningNotifications;
import lib.android.common.log.LogFactory;
import lib.android.common.log.TaggedLogger;
import lib.android.common.util.io.FileUtils;

import java.util.logging.Level;

import pl.com.galnolix.android.kdsclient.R;
import pl.com.galnolix.android.kdsclient.main.TAppKDSClient;
import pl.com.galnolix.android.kdsclient.ui.init.InitActivity;

@TargetApi(Build.VERSION_CODES.O)
public class ForegroundSyncService extends Service {
   private NotificationManager notificationManager;
   private final TaggedLogger logger = LogFactory.create("FSS", BaseApplication.getLogger());
   private SyncScheduler syncScheduler;
   private Thread syncThread;
   /**
    * The null check runs once, before the loop. If no scheduler was set, the thread logs the start
    * and stop messages and ends at once.
    */
   private Runnable syncRunnable = new Runnable() {
      @Override
      public void run() {
         logger.log(Level.INFO, " == Start Synchronization Service == ");

         try {
            if (syncScheduler != null) {
               syncLoop:
               while(TAppKDSClient.getInstance().isSyncing()) {
                  // wait about five seconds, going back to the loop check as soon as syncing is switched off
                  for(int i = 0; i < 5; ++i) {
                     FileUtils.sleep(1000);
                     if (!TAppKDSClient.getInstance().isSyncing()) {
                        continue syncLoop;
                     }
                  }

                  if (syncScheduler.isSyncDue()) {
                     Process.setThreadPriority(-8);
                     if (syncScheduler.canSync()) {
                        syncScheduler.sync();
                     }

                     Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
                  }
               }
            }
         } catch (Throwable e) {
            logger.logWithException(Level.SEVERE, e.getMessage(), e);
         } finally {
            logger.log(Level.INFO, " == Stop Synchronization Service == ");
         }

      }
   };

   @Override
   public IBinder onBind(Intent intent) {
      // Returning null means clients cannot bind; the service only runs through start commands.
      return null;
   }

   @Override
   public void onCreate() {
      super.onCreate();
      this.notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
      Intent notificationIntent = new Intent(this, InitActivity.class);
      // Tapping the notification opens InitActivity. A mutability flag is required by
      // PendingIntent on newer API levels.
      PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
      // On API 26+ a notification channel must exist before startForeground posts the
      // notification.
      NotificationChannel notificationChannel = new NotificationChannel("AppsRunning", BaseApplication.getAppContext().getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
      this.notificationManager.createNotificationChannel(notificationChannel);
      Notification notification = RunningNotifications.buildNotification(BaseApplication.getAppContext(), BaseApplication.getAppContext().getResources().getString(R.string.running_notification_title), BaseApplication.getAppContext().getResources().getString(R.string.running_notification_text)).setContentIntent(pendingIntent).build();
      // The id 5345 must match the one cancelled in onDestroy.
      this.startForeground(5345, notification);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // The worker thread is left alone here; it stops only when the application reports syncing
      // is off.
      this.stopForeground(true);
      this.stopSelf();
      this.notificationManager.cancel(5345);
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      // The interval is sent as a string of seconds. A missing or non-numeric value throws a
      // NumberFormatException here.
      int syncInterval = Integer.parseInt(intent.getStringExtra("DataExchange/SyncTimer"));
      this.syncScheduler = new SyncScheduler(syncInterval, this.logger);
      // One thread runs the loop: a further start command only hands it the new scheduler.
      // onStartCommand returns without waiting.
      if (syncThread == null || !syncThread.isAlive()) {
         syncThread = new Thread(this.syncRunnable);
         syncThread.start();
      }
      // With START_NOT_STICKY, the system does not recreate the service after killing it unless
      // start commands are still pending.
      return START_NOT_STICKY;
   }
}
