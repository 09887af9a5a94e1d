/*
 * Runs a kitchen display client application. onCreate sets the locale, day mode and a main-looper
 * Handler. The three-argument initialize installs crash logging, a file log and an ANR watchdog,
 * pulls kitchen documents once when a server host is set, then starts a sync service.
 * fetchDocuments sends a GET to the kitchen server; its SyncCallback parses the JSON reply and
 * hands the KitchenDocList table to importDocuments, which rebuilds the document list and advances
 * lastSyncTime. sendDocStatus posts one document's status and, on a 2xx reply, drops that document
 * from the list. Both requests hold the static requestLock and busy-wait until their callback sets
 * done, and each change to the documents LiveData is posted to the main thread.
 */
package pl.com.galnolix.android.kdsclient.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.base.BaseApplication;
import app.base.DialogHandler;
import app.base.InitApplication;
import app.callback2.ChangeListener;
import lib.android.common.app.demo.DemoFile;
import app.document.DocumentProcessor;
import app.document2.Document;
import app.document2.DocumentFactory;
import app.notification.RunningNotifications;
import app.tabledata.DataException;
import app.tabledata.Identifier;
import app.tabledata.JsonConverter;
import app.tabledata.Struct;
import app.tabledata.StructData;
import app.tabledata.Table;
import app.ui.dialog.AlertDialogPresenter;
import date.period.CalendarDate;
import date.period.DateFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import lib.android.common.log.LogFactory;
import lib.android.common.log.LogException;
import lib.android.common.util.io.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

import pl.com.galnolix.android.kdsclient.R;
import pl.com.galnolix.android.kdsclient.synchronization.BackgroundSyncService;
import pl.com.galnolix.android.kdsclient.synchronization.ForegroundSyncService;

public final class TAppKDSClient extends InitApplication {
    /**
     * One presenter shared by every caller of getDialogHelper; both callbacks use it for their 403
     * alerts.
     */
    private static final DialogHandler dialogHelper = new AlertDialogPresenter();
    /**
     * Static monitor that serializes fetchDocuments and sendDocStatus: each holds it from
     * enqueuing its call until its callback reports done.
     */
    private static final Object requestLock = new Object();
    /**
     * Outcome of sendDocStatus: NO_CONNECTION when OkHttp reports a transport failure, FAILED for
     * a refused or non-2xx reply or any local error.
     */
    public enum RequestResult { SUCCESS, NO_CONNECTION, FAILED }
    /**
     * Created in onCreate on the main looper; runOnMainThread called before onCreate would
     * dereference null.
     */
    private Handler handler;
    private DocumentProcessor database = null;
    private boolean busy = false;
    /**
     * Set in onCreate: true below API 26, which selects BackgroundSyncService over a foreground
     * service.
     */
    private boolean useBackgroundService;
    /**
     * Cleared by startSyncService; isSyncing reports its negation.
     */
    private AtomicBoolean syncIdle = new AtomicBoolean(true);
    /**
     * Starts as an empty list so observers do not receive null before the first import.
     */
    private final MutableLiveData<List<Document>> documents = new MutableLiveData<>(new ArrayList<>());
    /**
     * Newest document lastUpdate seen so far; null makes fetchDocuments leave out the LastTime
     * parameter.
     */
    private CalendarDate lastSyncTime = null;
    /**
     * Set false by fetchDocuments while its request runs; sendDocStatus waits on requestLock until
     * it is true again.
     */
    private boolean requestIdle = true;

    public static DialogHandler getDialogHelper() {
        return dialogHelper;
    }

    public static TAppKDSClient getInstance() {
        return (TAppKDSClient) BaseApplication.getInstance();
    }

    public static String getLanguage() {
        return getInstance().getDefaultPreferences().getString(
                "Basic/Language", "pl_pl");
    }

    private void startAnrWatchdog() {
        // Uruchom watchdog do wykrywania zatrzymań systemu.
        com.github.anrwatchdog.ANRWatchDog anrWatchdog = new com.github.anrwatchdog.ANRWatchDog(6000);
        anrWatchdog.setANRListener(anr -> {
            // Logowanie lub obsługa błędu 'ANR'.
            getLogger().log(Level.SEVERE, "Application Not Responding (ANR)", anr);
            anr.printStackTrace();
        });
        // Only a blocked main thread counts, and setIgnoreDebugger(true) keeps reporting even
        // while a debugger is attached.
        anrWatchdog.setReportMainThreadOnly();
        anrWatchdog.setIgnoreDebugger(true);
        // Urochom watchdog.
        anrWatchdog.start();
    }

    private void initEventLog() {
        String appVersion, osVersion;
        String logFileName;
        File logPath;
        // utworz ewentualnie nowy plik logow
        try {
            // Placeholders stay in the version line if the package lookup fails; osVersion is read
            // after the lookup, so it also stays "?" in that case.
            appVersion = "?";
            osVersion = "?";
            // utworz ewentualnie w katalogu aplikacji podkatalog 'log'
            logPath = new File(getFilesDir().getAbsolutePath() + "/log");
            if (!logPath.exists()) {
                // mkdir creates only the last level, the "log" folder under the app's files
                // directory.
                if (!logPath.mkdir()) {
                    throw new LogException(getString(R.string.directory_for_log_files_not_created));
                }
            }
            // Base path handed to LogFactory together with the logger name, the size 2 * 1024 *
            // 1024 (2,097,152), the count 20 and Level.ALL.
            logFileName = new File(logPath, "kdsclient_").getAbsolutePath();
            logger = LogFactory.createLogger("KDSClient", logFileName, 2 * 1024 * 1024, 20, Level.ALL);
            try {
                appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                osVersion = Build.VERSION.RELEASE;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            logger.log(Level.INFO, "KDSClient ver. " + appVersion + " on " + osVersion);
        } catch (LogException e) {
            // Any LogException, including the failed mkdir above, leaves the app with the default
            // logger instead of a file log.
            logError(getString(R.string.app_init_log_error), e);
            logger = LogFactory.createDefaultLogger();
        }
    }

    private void handleUncaughtException(Thread thread, Throwable throwable, Thread.UncaughtExceptionHandler previous) {
        throwable.printStackTrace();
        getLogger().log(Level.SEVERE, getString(R.string.fatal_error_on_the_thread, thread.getName()), throwable);
        // The handler that was there before ends the process, as it would without this one.
        if (previous != null)
            previous.uncaughtException(thread, throwable);
    }

    private class SyncCallback implements Callback {
        /**
         * Volatile because the OkHttp thread writes it while fetchDocuments polls it from the
         * waiting thread; the early return below sets it too, since fetchDocuments keeps waiting
         * until it is true.
         */
        private volatile boolean done = false;
        private final Activity activity;
        private final ChangeListener callback;

        public SyncCallback(Activity activity, ChangeListener callback) {
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void onResponse(final Call call, final Response response) {
            // On 403 no body is read, so the response is closed at once. The alert goes to the
            // activity if there is one, otherwise only to the log.
            if (response.code() == 403) {
                response.close();
                if (activity != null) {
                    try {
                        // Runs on the OkHttp thread; any Throwable from the alert is swallowed so
                        // that done is still set below.
                        getDialogHelper().showAlert(activity, getString(R.string.error), getString(R.string.sync_kitchen_orders_forbidden));
                    } catch (Throwable ignored) {
                    }
                } else {
                    logger.log(Level.SEVERE, getString(R.string.sync_kitchen_orders_forbidden));
                }
            } else {
                // A null body is only logged; done is set at the end and the document list stays
                // unchanged.
                if (response.body() == null) {
                    logger.log(Level.SEVERE, "Response body is null.");
                } else {
                    String line;
                    // readLine drops line terminators, so the JSON text is joined without line
                    // breaks before parsing.
                    StringBuilder responseStringBuilder = new StringBuilder(512);
                    try (InputStream inputStream = response.body().byteStream();
                         BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
                        while ((line = reader.readLine()) != null) {
                            responseStringBuilder.append(line);
                        }
                        String responseText = responseStringBuilder.toString();
                        if (responseText.isEmpty()) {
                            logger.log(Level.SEVERE, "Received an empty response.");
                            // Set before returning, otherwise fetchDocuments would keep polling.
                            done = true;
                            return;  // Early exit if the response is empty.
                        }

                        JSONObject jsonResponse = new JSONObject(responseText);
                        Struct responseData = JsonConverter.parseStruct(jsonResponse);

                        // Without KitchenDocList nothing is imported: the document list and
                        // lastSyncTime keep their values.
                        if (responseData.hasField("KitchenDocList")) {
                            Table kitchenDocuments = responseData.getTable("KitchenDocList");
                            // A DataException from importDocuments lands in the Throwable catch
                            // below, so only the log shows it.
                            importDocuments(this.callback, kitchenDocuments);
                        }
                    } catch (IOException e) {
                        logger.log(Level.SEVERE, "Error occurred while reading the response: " + e.getMessage());
                    } catch (JSONException e) {
                        logger.log(Level.SEVERE, "Error occurred while parsing JSON: " + e.getMessage());
                    } catch (Throwable e) {
                        logger.log(Level.SEVERE, "Error: " + e.getMessage());
                    }
                }
            }
            done = true;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // A transport failure is only logged; no alert is shown even when an activity was
            // given.
            logger.log(Level.SEVERE, "Error: " + e.getMessage());
            done = true;
        }

    }

    /**
     * Runs on the main thread through runOnMainThread, as LiveData.setValue requires.
     */
    private void updateDocuments(List<Document> list) {
        setDocuments(list);
    }

    private void removeDocument(Identifier docId) {
        // Runs on the main thread through SendStatusCallback. Builds a new list without every
        // document whose id compares equal to docId, so duplicates all go; a document whose id
        // cannot be read is kept.
        if (documents.getValue() != null) {
            List<Document> currentDocuments = this.documents.getValue();
            List<Document> filteredDocuments = new ArrayList<>();
            for (Document doc : currentDocuments) {
                try {
                    if (doc.getDocId().compareTo(docId) != 0)
                        filteredDocuments.add(doc);
                } catch (DataException e) {
                    filteredDocuments.add(doc);
                }
            }
            this.documents.setValue(filteredDocuments);
        }
    }

    /**
     * Called on the OkHttp thread from SyncCallback. Each row either keeps an existing document
     * (onlyDokId) or creates a new one, and the result replaces the whole list, so documents not
     * named in the reply are dropped.
     */
    private void importDocuments(
            ChangeListener listener,
            Table kitchenDocuments) throws DataException {
        String message;
        CalendarDate lastUpdate;

        if (listener != null)
            listener.notifyMessage(getString(R.string.sync_kitchen_orders));

        final List<Document> list = new ArrayList<>();
        // Snapshot read off the main thread; onlyDokId rows are matched against it.
        List<Document> currentDocuments = documents.getValue();
        int importedDocuments = 0;
        CalendarDate newLastUpdate = null;

        for (int i = 0; i < kitchenDocuments.getCount(); i++) {
            Struct kitchenDoc = (Struct) kitchenDocuments.getRow(i);
            // An onlyDokId row keeps the current Document object for that id; if none matches,
            // nothing is added for the row, and if the id repeats, each match is added.
            if (kitchenDoc.hasField("onlyDokId")) {
                Identifier onlyDocId = kitchenDoc.getIdentifier("onlyDokId");
                for (int j = 0; j < currentDocuments.size(); j++) {
                    if (onlyDocId.compareTo(currentDocuments.get(j).getDocId()) == 0) {
                        list.add(currentDocuments.get(j));
                    }
                }
            } else {
                // Only newly created documents are counted in the progress message.
                importedDocuments++;
                message = getString(R.string.read_documents, importedDocuments);
                if (listener != null)
                    listener.notifyMessage(message);
                getLogger().log(Level.INFO, message);
                Document doc = DocumentFactory.create(kitchenDoc);
                list.add(doc);
                lastUpdate = doc.getLastUpdate();
                // The first non-null lastUpdate seeds newLastUpdate and later ones replace it only
                // if newer, so compareTo never gets null. Example: updates 10:00, null, 10:05 end
                // with 10:05.
                if ((newLastUpdate == null && doc.getLastUpdate() != null) ||
                        (lastUpdate != null && lastUpdate.compareTo(newLastUpdate) > 0))
                    newLastUpdate = DateFactory.fromDate(lastUpdate.toDate());
            }
        }

        // The list is handed to the main thread as is; setValue there replaces the whole list.
        runOnMainThread(() -> updateDocuments(list));

        // lastSyncTime only moves forward, and it is set here on the callback thread, possibly
        // before the posted update has run.
        if (newLastUpdate != null &&
                (lastSyncTime == null || newLastUpdate.compareTo(lastSyncTime) > 0))
            lastSyncTime = DateFactory.fromDate(newLastUpdate.toDate());
    }

    private void setDocuments(List<Document> list) {
        documents.setValue(list);
    }

    private void startSyncService() {
        SharedPreferences preferences = getDefaultPreferences();
        Intent intent;
        if (useBackgroundService)
            intent = new Intent(getAppContext(), BackgroundSyncService.class);
        else
            intent = new Intent(getAppContext(), ForegroundSyncService.class);
        // The timer preference is passed as its stored string, defaulting to "10".
        intent.putExtra("DataExchange/SyncTimer",
                preferences.getString("DataExchange/SyncTimer", "10"));
        // Marked busy before the service starts, so isSyncing already reports true when
        // startSyncService returns.
        syncIdle.set(false);
        // Below API 26 the work is enqueued with BackgroundSyncService and a running notification
        // is shown; on newer APIs startForegroundService is used, and Android then requires that
        // service to call startForeground promptly.
        if (useBackgroundService)
            BackgroundSyncService.enqueueSync(getAppContext(), intent);
        else
            androidx.core.content.ContextCompat.startForegroundService(getAppContext(), intent);
        if (useBackgroundService)
            RunningNotifications.showRunningNotification(getAppContext(), true);
    }

    public void closeDatabase() {
        // Resets the initialized and failed flags inherited from the base class, so a later
        // initialize(Activity) runs again.
        initialized = false;
        failed = false;

        if (database != null) {
            logger.log(Level.INFO, getString(R.string.turning_off_idatabase));
            // The processor is flushed before its reference is dropped.
            database.flush();
            database = null;
        }

        initialized = false;
        failed = false;

        logger.log(Level.INFO, getString(R.string.end_application_work));
    }

    @Override
    public DemoFile[] getDemoFiles() {
        return new DemoFile[0];
    }

    public LiveData<List<Document>> getDocuments() {
        return documents;
    }

    /**
     * Blocks the caller until SyncCallback has handled the reply, so it must run off the main
     * thread; synchronized also keeps two fetches on this instance from overlapping. A new
     * OkHttpClient is built per call.
     */
    public synchronized void fetchDocuments(Activity activity, ChangeListener callback) {
        final OkHttpClient client = new OkHttpClient();

        try {
            String readDocUrl = "http://" + getDefaultPreferences().getString(
                    "KitchenServer/Host", "") + "/kitchen/doc/get";

            // Each parameter is appended with a leading '&' and the first one becomes '?'.
            // Example: client 7 and a last sync time give ?KDSClientNumber=7&LastTime=<timestamp>;
            // with neither, the URL has no query.
            StringBuilder requestBody = new StringBuilder();
            String clientNumber = getDefaultPreferences().getString("KDSClientNumber", "");
            if (clientNumber != null && !clientNumber.isEmpty()) {
                requestBody.append("&KDSClientNumber=");
                // A non-numeric client number throws NumberFormatException, caught below, so no
                // request is sent.
                requestBody.append(Long.parseLong(clientNumber));
            }
            if (lastSyncTime != null) {
                requestBody.append("&LastTime=");
                requestBody.append(lastSyncTime.toTimestamp());
            }

            if (requestBody.length() != 0)
                requestBody.setCharAt(0, '?');

            Request request = new Request.Builder()
                    .url(readDocUrl + requestBody)
                    .build();

            SyncCallback syncCallback = new SyncCallback(activity, callback);

            synchronized (requestLock) {
                // Cleared while the lock is held; notifyAll below wakes any sendDocStatus waiting
                // on requestLock.
                requestIdle = false;
                client
                        .newCall(request)
                        .enqueue(syncCallback);

                // czekaj na zakonczenie obslugi odpowiedzi
                while (!syncCallback.done) {
                    // Polls every 10 ms, and the loop has no limit of its own, so the lock stays
                    // held until the callback sets done.
                    FileUtils.sleep(10);
                }

                requestIdle = true;
                requestLock.notifyAll();
            }
        } catch (Exception e) {
            // Only the message is logged; lastSyncTime and the documents stay as they were.
            logger.log(Level.WARNING, e.getMessage());
        }
    }

    @Override
    public String getFlavor() {
        return "AndroKDSClient";
    }

    public void initialize(Activity activity) {
        // Does nothing once initialized is set. The activity must implement ChangeListener or the
        // cast throws; the work runs on a new thread named TAppKDSClient.initialize.
        if (!initialized) {
            ChangeListener callback = (ChangeListener) activity;
            Thread thread = new Thread(new InitRunnable(activity, callback),
                    "TAppKDSClient.initialize");
            thread.start();
        }
    }

    public boolean checkConnection(String address, int timeout, ChangeListener callback) {
        if (callback != null)
            callback.notifyMessage(getString(R.string.checking_connection));
        try {
            // Returns true only when a TCP connect succeeds within timeout milliseconds; the
            // socket is then closed right away.
            Socket socket = new Socket();
            // The address must be "host:port". A missing port or a non-numeric port throws an
            // unchecked exception, which the IOException catch does not handle: the connection
            // test reports it as a wrong address, and isKitchenServerReachable as unreachable.
            String[] hostAndPort = address.split(":");
            socket.connect(
                    new InetSocketAddress(hostAndPort[0], Integer.parseInt(hostAndPort[1])),
                    timeout);
            socket.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean isSyncing() {
        return !syncIdle.get();
    }

    public void runOnMainThread(Runnable task) {
        // Queues the task on the main looper and returns at once.
        handler.post(task);
    }

    /**
     * Blocks the caller until SendStatusCallback finishes, so it must run off the main thread. The
     * JSON body carries DokId, Status and, when set, KDSClientNumber.
     */
    public RequestResult sendDocStatus(Identifier docId, String status, Activity activity) {
        final OkHttpClient client = new OkHttpClient();
        try {
            StructData kitchenDocStatus = new StructData();
            kitchenDocStatus.setIdentifier("DokId", docId);
            kitchenDocStatus.setString("Status", status);
            String clientNumber = getDefaultPreferences().getString("KDSClientNumber", "");
            if (clientNumber != null && !clientNumber.isEmpty()) {
                // A non-numeric number, or one outside int range, throws here and ends in the
                // Throwable catch as FAILED.
                kitchenDocStatus.setInteger("KDSClientNumber", Integer.parseInt(clientNumber));
            }
            JSONObject jsonObject = JsonConverter.structToJson(kitchenDocStatus);

            String sendDocStatusUrl = "http://" + getDefaultPreferences().getString(
                    "KitchenServer/Host", "") + "/kitchen/doc/status/post";

            RequestBody body = RequestBody.create(jsonObject.toString(), MediaType.get("application/json; charset=utf-8"));

            Request request = new Request.Builder()
                    .url(sendDocStatusUrl)
                    .post(body)
                    .build();

            SendStatusCallback statusCallback = new SendStatusCallback(docId, activity);

            synchronized (requestLock) {
                // Waits in a loop because wait() can return without a notify; an interrupt gives
                // up with FAILED before any request is sent.
                while (!requestIdle) {
                    try {
                        requestLock.wait();
                    } catch (InterruptedException e) {
                        getLogger().log(Level.SEVERE, e.getMessage());
                        return RequestResult.FAILED;
                    }
                }
                client
                        .newCall(request)
                        .enqueue(statusCallback);

                // Polled every 10 ms while requestLock is held, so a fetchDocuments call waits
                // until this post has finished.
                while (!statusCallback.done) {
                    FileUtils.sleep(10);
                }

                // result is written before done, so the value read after the loop is the
                // callback's final one.
                return statusCallback.result;
            }
        } catch (Throwable e) {
            logger.log(Level.WARNING, e.getMessage());
            return RequestResult.FAILED;
        }
    }

    private class SendStatusCallback implements Callback {
        private volatile boolean done = false;
        /**
         * Volatile, like done, because the OkHttp thread sets both and sendDocStatus reads them.
         */
        private volatile RequestResult result = RequestResult.FAILED;
        private final Identifier docId;
        private final Activity activity;

        public SendStatusCallback(Identifier docId, Activity activity) {
            this.docId = docId;
            this.activity = activity;
        }

        private void removeSentDocument() {
            // Posted to the main thread because removeDocument calls LiveData.setValue.
            removeDocument(docId);
        }

        @Override
        public void onResponse(final Call call, final Response response) {
            // No body is read, so the response is closed at once. On 403 result keeps its initial
            // FAILED.
            response.close();
            if (response.code() == 403) {
                if (activity != null)
                    getDialogHelper().showAlert(activity, getString(R.string.error), getString(R.string.send_kitchen_doc_status_forbidden));
                else
                    logger.log(Level.SEVERE, getString(R.string.send_kitchen_doc_status_forbidden));
            } else {
                // When isSuccessful() is true the document is always removed locally. A 304 still
                // reports FAILED to the caller even though the document is removed.
                result = response.isSuccessful() ? RequestResult.SUCCESS : RequestResult.FAILED;
                if (result == RequestResult.SUCCESS) {
                    if (response.code() == 304)
                        result = RequestResult.FAILED;
                    runOnMainThread(this::removeSentDocument);
                } else {
                    // Any other non-2xx reply is logged with its message and code, and result
                    // stays FAILED.
                    logger.log(Level.WARNING, "[TSendKitchenDocStatusCallBack].onResponse : " + response.message() + " " + response.code());
                }
            }
            done = true;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            logger.log(Level.SEVERE, "[TSendKitchenDocStatusCallBack].onFailure : " + e.getMessage());
            // A connection failure maps to NO_CONNECTION, distinct from a refused or failed reply.
            result = RequestResult.NO_CONNECTION;
            done = true;
        }
    }

    public boolean isKitchenServerReachable() {
        String host = getDefaultPreferences().getString(
                "KitchenServer/Host", "");

        if (host.length() > 0 && host.split(":").length > 1) {
            try {
                return checkConnection(host, 5000, null);
            } catch (IllegalArgumentException e) {
                // a port that is not a number, or out of range, is as invalid as a missing one
            }
        }
        // Reached for a bad address or a caught bad port, but not when the connect itself fails,
        // which returns false above.
        getLogger().log(Level.WARNING, getString(R.string.invalid_kitchen_server_address));

        return false;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex is installed right after super.attachBaseContext, since it needs the attached
        // context.
        androidx.multidex.MultiDex.install(this);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public void setLastSyncTime(CalendarDate lastSyncTime) {
        // A null clears the value, so the next fetch leaves out LastTime; otherwise a value
        // rebuilt through DateFactory is stored.
        this.lastSyncTime = (lastSyncTime != null) ? DateFactory.fromDate(lastSyncTime.toDate()) : null;
    }

    @Override
    public DocumentProcessor getDocumentProcessor() {
        return database;
    }

    @Override
    protected int[] getPreferenceXmlIds() {
        return new int[0];
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Read once here; startSyncService relies on it.
        useBackgroundService = Build.VERSION.SDK_INT < Build.VERSION_CODES.O;

        // The preference string is passed whole as the Locale argument, and the configuration is
        // applied to the app's resources before any activity starts.
        Locale myLocale = new Locale(getLanguage());
        Configuration config = new Configuration();
        config.setLocale(myLocale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        // Night mode is forced off for the whole app.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void initialize(Activity activity, ChangeListener callback, boolean isDemo) {
        try {
            // Installed first, so a crash in the later steps is logged before the previous handler
            // runs.
            final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(
                    (thread, throwable) -> handleUncaughtException(thread, throwable, previousHandler));
            callback.notifyMessage(getString(R.string.app_initEventJournal));
            // The event log is set up before the watchdog, whose listener writes to getLogger().
            initEventLog();
            callback.notifyMessage(getString(R.string.app_initAnrWatchdog));
            startAnrWatchdog();
            // The initial fetch runs only with a non-empty host and blocks this thread until the
            // reply is handled; the sync service starts either way.
            if (!getDefaultPreferences().getString("KitchenServer/Host", "").isEmpty()) {
                callback.notifyMessage(getString(R.string.sync_kitchen_orders));
                fetchDocuments(activity, callback);
            }
            startSyncService();
        } catch (Throwable e) {
            // Logs with the stack trace and rethrows, so the caller still sees the failure.
            logger.log(Level.SEVERE, getString(R.string.init_program_error) + "\n" + e.getMessage(), e);
            throw e;
        }
    }
}
