/*
 * Exposes five drawable resource ids from the app's generated R class as static constants, for
 * library code to pass to dialogs.
 */
package app.res;

import pl.com.galnolix.android.kdsclient.R;

/**
 * Dialog icons of the library code.
 */
public final class AppIcons {
    public static final int iconAlert = R.drawable.icon_alert;
    public static final int iconChoice = R.drawable.icon_choice;
    public static final int iconDefault = R.drawable.icon_default;
    public static final int iconDialog = R.drawable.icon_dialog;
    public static final int iconInfo = R.drawable.icon_info;
}
