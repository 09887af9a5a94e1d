/*
 * Copies view ids from the app's generated R class into static constants, in alphabetical order.
 * They cover one screen's company and registration details, status labels, per-period date views,
 * a progress bar with its label and a refresh button.
 */
package app.shared.core.res;

import pl.com.galnolix.android.kdsclient.R;

/**
 * View ids of the receipt-export info screen.
 */
public final class ViewIds {
    public static final int companyAddress = R.id.companyAddress;
    public static final int dayView = R.id.dayView;
    public static final int diagnosticDateView = R.id.diagnosticDateView;
    public static final int enabledStatus = R.id.enabledStatus;
    public static final int monthView = R.id.monthView;
    public static final int progressBar = R.id.progressBar;
    public static final int progressLabel = R.id.progressLabel;
    public static final int providerText = R.id.providerText;
    public static final int refreshButton = R.id.refreshButton;
    public static final int registeredStatus = R.id.registeredStatus;
    public static final int registrationDate = R.id.registrationDate;
    public static final int statusView = R.id.statusView;
    public static final int weekView = R.id.weekView;
    public static final int yearView = R.id.yearView;
}
