/*
 * Forwards change notifications to a loading dialog, posting each update to the activity's UI
 * thread so callers may notify from any thread. A change dismisses the dialog, and a message
 * replaces its text.
 */
package app.ui;

import android.app.Activity;

import app.base.LoadingDialog;
import app.callback2.ChangeListener;

public class UiDialogPresenter implements ChangeListener {

    private final LoadingDialog dialog;
    private final Activity activity;

    public UiDialogPresenter(LoadingDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void notifyChanged() {
        // runOnUiThread runs the update at once when already on the UI thread and otherwise queues
        // it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void notifyMessage(String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.setMessage(message);
            }
        });
    }
}
