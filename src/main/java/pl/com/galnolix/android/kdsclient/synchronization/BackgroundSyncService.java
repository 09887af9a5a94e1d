/*
 * Runs the periodic sync loop as queued background work. enqueueSync queues an intent that carries
 * the sync interval in seconds as a string extra. onHandleWork builds a SyncScheduler from that
 * interval and checks it about every five seconds while the application reports syncing is on. A
 * sync runs only when one is due and the kitchen server is reachable. Any throwable ends the loop.
 */
package pl.com.galnolix.android.kdsclient.synchronization;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import androidx.core.app.JobIntentService;

import java.util.logging.Level;

import app.base.BaseApplication;
import lib.android.common.log.LogFactory;
import lib.android.common.log.TaggedLogger;
import lib.android.common.util.io.FileUtils;
import pl.com.galnolix.android.kdsclient.main.TAppKDSClient;

public class BackgroundSyncService extends JobIntentService {
   public static void enqueueSync(Context context, Intent intent) {
      // JobIntentService expects every piece of work queued for one service class to use the same
      // job id, here 1001.
      enqueueWork(context, BackgroundSyncService.class, 1001, intent);
   }

   @Override
   protected void onHandleWork(Intent intent) {
      TaggedLogger logger = LogFactory.create("BSS", BaseApplication.getLogger());
      logger.log(Level.INFO, " == Start Synchronization Service == ");
      // This runs before the try block, so a missing or non-numeric extra throws out of
      // onHandleWork without reaching the catch below.
      int syncInterval = Integer.parseInt(intent.getStringExtra("DataExchange/SyncTimer"));
      SyncScheduler syncScheduler = new SyncScheduler(syncInterval, logger);

      try {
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
               // Lower values mean higher priority, so -8 runs ahead of the default 0. The reset
               // below is always reached because sync catches its own throwables.
               Process.setThreadPriority(-8);
               if (syncScheduler.canSync()) {
                  syncScheduler.sync();
               }

               Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
            }
         }
      } catch (Throwable e) {
         logger.logWithException(Level.SEVERE, e.getMessage(), e);
      } finally {
         logger.log(Level.INFO, " == Stop Synchronization Service == ");
      }

   }
}
