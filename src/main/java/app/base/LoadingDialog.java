/*
 * A ProgressDialog that spins with no percentage and cannot be dismissed by Back or an outside
 * touch, so the caller must dismiss it.
 */
package app.base;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Dialog with a spinning progress indicator, a title and a message, shown while work runs.
 */
public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context) {
        super(context);
        setIndeterminate(true);
        setCancelable(false);
    }
}
