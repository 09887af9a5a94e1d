/*
 * Runs initialization once on a background thread through InitRunnable and reports the outcome
 * through two volatile flags that other threads poll. onCreate first applies the default values
 * from every preference XML the subclass lists. The run counts as finished when either flag is
 * set, and as successful only when initialize returned without throwing.
 */
package app.base;

import android.app.Activity;

import androidx.preference.PreferenceManager;

import app.callback2.ChangeListener;
import lib.android.common.app.demo.DemoFile;

/**
 * Application initialized once, on a thread of its own, with flags that tell how it ended.
 */
public abstract class InitApplication extends BaseApplication {
    /**
     * Volatile so that a thread polling isInitializationFinished sees the worker's write without
     * locking.
     */
    protected volatile boolean initialized = false;
    protected volatile boolean failed = false;

    /**
     * Runs initialize(activity, callback, false) and records whether it ended well.
     */
    protected class InitRunnable implements Runnable {
        private final Activity activity;
        private final ChangeListener callback;

        public InitRunnable(Activity activity, ChangeListener callback) {
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                // The demo flag is always false on this path.
                initialize(activity, callback, false);
                initialized = true;
            } catch (Throwable e) {
                // Any Throwable, Errors included, ends here, so it never reaches the thread's
                // handler; the exception object is not kept.
                failed = true;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // With readAgain false, PreferenceManager applies each file's defaults only once, so
        // values the user has already stored are kept.
        for (int id : getPreferenceXmlIds())
            PreferenceManager.setDefaultValues(this, id, false);
    }

    public boolean isInitializationFinished() {
        return initialized || failed;
    }

    public boolean isInitializationSuccessful() {
        return initialized && !failed;
    }

    public abstract DemoFile[] getDemoFiles();

    public abstract String getFlavor();

    protected abstract int[] getPreferenceXmlIds();

    public abstract void initialize(Activity activity, ChangeListener callback, boolean isDemo);
}
