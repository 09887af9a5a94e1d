/*
 * Decides when a periodic document fetch is due and runs it. Both timestamps start at
 * construction, so the first fetch comes one full interval later. sync catches every throwable, so
 * a failed fetch leaves lastSyncTime unchanged and the next check finds it due again.
 */
package pl.com.galnolix.android.kdsclient.synchronization;

import app.base.BaseApplication;
import lib.android.common.log.TaggedLogger;

import java.util.logging.Level;

import pl.com.galnolix.android.kdsclient.R;
import pl.com.galnolix.android.kdsclient.main.TAppKDSClient;

public final class SyncScheduler {
   public static volatile boolean syncing = false;
   private final long intervalMillis;
   private long lastSyncTime = 0L;
   private long lastCheckTime = 0L;
   private final TaggedLogger logger;

   SyncScheduler(int syncInterval, TaggedLogger logger) {
      // The cast to long comes before the multiplication so large second counts cannot overflow
      // int. For example, 30 gives 30000 ms. An interval of 0 makes a sync due on nearly every
      // check.
      this.intervalMillis = (long)syncInterval * 1000L;
      this.logger = logger;
      this.lastSyncTime = System.currentTimeMillis();
      this.lastCheckTime = System.currentTimeMillis();
   }

   /**
    * This repeats the due check itself. lastSyncTime is taken after fetchDocuments returns, so the
    * next interval is counted from the end of the fetch.
    */
   private void syncNow() {
      long now = System.currentTimeMillis();
      if (now > this.lastSyncTime + this.intervalMillis) {
         TAppKDSClient.getInstance().fetchDocuments(null, null);
         this.lastSyncTime = System.currentTimeMillis();
      }

   }

   boolean isSyncDue() {
      long now = System.currentTimeMillis();
      return now > this.lastSyncTime + this.intervalMillis;
   }

   void sync() {
      try {
         // The static flag stays true for the duration of the fetch, and the finally block clears
         // it even when the fetch throws.
         syncing = true;
         this.syncNow();
      } catch (Throwable e) {
         this.logger.logWithException(Level.WARNING, BaseApplication.getAppContext().getString(R.string.no_connection_to_kitchen_server) + e.getMessage(), e);
      } finally {
         syncing = false;
      }

   }

   boolean canSync() {
      return TAppKDSClient.getInstance().isKitchenServerReachable();
   }
}
