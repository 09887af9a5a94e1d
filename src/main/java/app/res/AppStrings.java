/*
 * Copies string resource ids from the app's generated R class into static int constants of the
 * same names, so library code refers to them through this one class. The actual text comes from
 * the app's resource files and follows Android's usual locale selection. The constants are in
 * alphabetical order.
 */
package app.res;

import pl.com.galnolix.android.kdsclient.R;

/**
 * String resources of the library code.
 */
public final class AppStrings {
    /**
     * Most of these entries name document kinds: cash in and out, receipts, invoices, corrections
     * and returns.
     */
    public static final int cashIn = R.string.cashIn;
    public static final int cashOut = R.string.cashOut;
    public static final int causeLabel = R.string.causeLabel;
    public static final int deliveryExternal = R.string.deliveryExternal;
    public static final int dialogNegativeButton = R.string.dialogNegativeButton;
    public static final int dialogPositiveButton = R.string.dialogPositiveButton;
    public static final int disabledLabel = R.string.disabledLabel;
    public static final int enabledLabel = R.string.enabledLabel;
    /**
     * LibraryDialogsTest expects this as the title of a dialog shown by showError.
     */
    public static final int errorTitle = R.string.errorTitle;
    public static final int frozenReceipt = R.string.frozenReceipt;
    public static final int invoice = R.string.invoice;
    public static final int invoiceCorrection = R.string.invoiceCorrection;
    public static final int invoiceFromReceipt = R.string.invoiceFromReceipt;
    public static final int noStatus = R.string.noStatus;
    public static final int notRegisteredLabel = R.string.notRegisteredLabel;
    /**
     * LibraryDialogsTest expects this as the positive button caption of a message dialog.
     */
    public static final int okText = R.string.okText;
    public static final int otherDocument = R.string.otherDocument;
    public static final int receipt = R.string.receipt;
    public static final int registeredLabel = R.string.registeredLabel;
    public static final int returnToReceipt = R.string.returnToReceipt;
}
