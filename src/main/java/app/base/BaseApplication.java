/*
 * An Application subclass that makes itself the process-wide instance in its constructor, so
 * getInstance and getAppContext return null until Android has created the application object. It
 * holds one static logger for all callers, a device profile and access to settings. getPrefs reads
 * the default SharedPreferences and joins section and key with a slash to form each preference
 * key. Subclasses supply the document processor.
 */
package app.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.preference.PreferenceManager;

import app.device.DeviceProfile;
import app.document.DocumentProcessor;
import app.transform.SettingsReader;
import lib.android.common.log.LogFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base of the library's applications: the running instance, its logger and its settings.
 */
public abstract class BaseApplication extends Application {
    private static BaseApplication instance;
    /**
     * A default logger until the application's event log replaces it.
     */
    protected static Logger logger = LogFactory.createDefaultLogger();
    /**
     * Always built for the Common model, so getEdition reports that profile whatever device the
     * app runs on.
     */
    private final DeviceProfile edition = new DeviceProfile(DeviceProfile.DeviceModel.Common);

    public BaseApplication() {
        // Setting the static here, rather than in onCreate, makes it available before onCreate
        // runs.
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Logger getLogger() {
        return logger;
    }

    public static Context getAppContext() {
        return instance;
    }

    public DeviceProfile getEdition() {
        return edition;
    }

    public boolean isSdkAtLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    public SharedPreferences getDefaultPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * The settings seen as "Section/Key": getBoolean reads a boolean, getString a string, each with
     * the given default.
     */
    public SettingsReader getPrefs() {
        // A new stateless reader on each call; every lookup reads the preferences afresh, so later
        // changes are seen. For example, getBoolean("Print", "Enabled", false) reads key
        // "Print/Enabled".
        return new SettingsReader() {
            @Override
            public boolean getBoolean(String section, String key, boolean defaultValue) {
                return getDefaultPreferences().getBoolean(section + "/" + key, defaultValue);
            }

            @Override
            public String getString(String section, String key, String defaultValue) {
                return getDefaultPreferences().getString(section + "/" + key, defaultValue);
            }
        };
    }

    public abstract DocumentProcessor getDocumentProcessor();

    public void logError(String message, Throwable e) {
        // Goes through getLogger, so it uses whatever logger the static field holds at the time of
        // the call.
        getLogger().log(Level.SEVERE, message, e);
    }
}
