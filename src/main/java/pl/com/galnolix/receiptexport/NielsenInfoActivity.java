/*
 * Shows a status screen for the settings group "TPK": the enabled and registered flags, the
 * registration date, provider text, company address, the last stored status and four receipt
 * counts. onCreate reads the settings and builds a period that runs from the parsed registration
 * date up to now, then fills the static texts at once. The counts are queried on a worker thread
 * and posted back to the UI thread, which then hides the progress views. The status strings are
 * static, so every instance of this screen shares them and they outlive any one instance.
 */
package pl.com.galnolix.receiptexport;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.base.BaseApplication;
import app.document.DocumentProcessor;
import app.document.filter.CommonFilter;
import app.document.filter.DocumentFilter;
import app.document.filter.DocumentFilters;
import app.res.AppStrings;
import app.res.LayoutRes;
import app.shared.core.res.ViewIds;
import app.transform.SettingsReader;
import date.period.CalendarDate;
import date.period.DateFactory;
import date.period.DatePeriod;
import date.period.DatePeriodException;
import lombok.SneakyThrows;

public class NielsenInfoActivity extends AppCompatActivity {

    /**
     * Read by showStatus; while both the code and the text are empty, it shows the no-status
     * string instead.
     */
    private static String statusTitle = "";
    private static String statusCode = "";
    private static String statusText = "";


    /**
     * Source of every "TPK" value read here; the is/get helpers all depend on it.
     */
    SettingsReader settings;

    private TextView dayView;
    private TextView weekView;
    private TextView monthView;
    private TextView yearView;
    private TextView diagnosticDateView;
    private TextView statusView;
    private ProgressBar progressBar;
    private TextView progressLabel;

    /**
     * Shared by all four count queries, so each one counts over the same span; it is set once in
     * onCreate and not recomputed on refresh.
     */
    private DatePeriod period;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.nielsenInfoLayout);

        // Must be assigned before any isEnabled, isRegistered or getRegistrationDate call below.
        settings = BaseApplication.getInstance().getPrefs();

        // UI Binding
        TextView enabledStatus = findViewById(ViewIds.enabledStatus);
        TextView registeredStatus = findViewById(ViewIds.registeredStatus);
        TextView registrationDate = findViewById(ViewIds.registrationDate);
        TextView providerText = findViewById(ViewIds.providerText);
        TextView companyAddress = findViewById(ViewIds.companyAddress);
        dayView = findViewById(ViewIds.dayView);
        weekView = findViewById(ViewIds.weekView);
        monthView = findViewById(ViewIds.monthView);
        diagnosticDateView = findViewById(ViewIds.diagnosticDateView);
        yearView = findViewById(ViewIds.yearView);
        statusView = findViewById(ViewIds.statusView);
        Button refreshButton = findViewById(ViewIds.refreshButton);
        progressBar = findViewById(ViewIds.progressBar);
        progressLabel = findViewById(ViewIds.progressLabel);

        String registrationDateStr = settings.getString("TPK", "RegistrationDate", "");
        CalendarDate createDate;
        try {
            createDate = DateFactory.fromPattern("yyyy-MM-dd HH:mm:ss", registrationDateStr);
        } catch (DatePeriodException e) {
            // If parsing throws DatePeriodException, the period's start falls back to now, the
            // same instant as its end.
            createDate = DateFactory.now();
        }
        CalendarDate to = DateFactory.now();
        period = DateFactory.createPeriod(0, DatePeriod.PeriodType.START_DAY, createDate, to);

        // Status
        enabledStatus.setText(isEnabled() ? getString(AppStrings.enabledLabel) : getString(AppStrings.disabledLabel));
        // Only the enabled state gets a colour; the disabled text keeps the layout's default
        // colour.
        if (isEnabled()) enabledStatus.setTextColor(getResources().getColor(android.R.color.holo_green_dark));

        registeredStatus.setText(isRegistered() ? getString(AppStrings.registeredLabel) : getString(AppStrings.notRegisteredLabel));
        // Shows "-" when not registered or when the stored date is empty.
        registrationDate.setText(isRegistered() && !getRegistrationDate().isEmpty() ? getRegistrationDate() : "-");

        providerText.setText(getProviderText());
        companyAddress.setText(getCompanyAddress());

        showStatus();


        // Counts load automatically only for a registered setup; otherwise the count views keep
        // the layout's text.
        if (isRegistered()) {
            refreshInBackground();
        }
        // onRefreshClicked rechecks only registration; the enabled flag is enforced here by
        // disabling the button.
        refreshButton.setEnabled(isRegistered() && isEnabled());
        refreshButton.setOnClickListener(v -> onRefreshClicked());
    }

    private void onRefreshClicked() {
        // The status is redrawn from the static fields at once, while the counts follow
        // asynchronously.
        showStatus();
        if (isRegistered()) {
            refreshOnUi();
        }
    }


    /**
     * Called from the refresh button; the progress views are made visible before the worker
     * starts, so they show while the counts run.
     */
    private void refreshOnUi() {
        progressBar.setVisibility(View.VISIBLE);
        progressLabel.setVisibility(View.VISIBLE);
        // The counts run on the worker thread; the posted runnable updates the views, then hides
        // the progress views again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The four queries run one after another on the worker thread, and each fetches
                // the document processor and counts with its own filter set.
                final String day = getDayTotal();
                final String week = getWeekTotal();
                final String month = getMonthTotal();
                final String year = getYearTotal();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Registration is re-read when this runnable executes, so if it was
                        // cleared in the meantime the views show "-" even though counts were
                        // fetched.
                        dayView.setText(isRegistered() ? day : "-");
                        weekView.setText(isRegistered() ? week : "-");
                        monthView.setText(isRegistered() ? month : "-");
                        yearView.setText(isRegistered() ? year : "-");
                        // getDiagnosticExportDate runs here on the UI thread, not on the worker
                        // with the counts.
                        diagnosticDateView.setText(isRegistered() ? getDiagnosticExportDate() : "-");
                        progressBar.setVisibility(View.GONE);
                        progressLabel.setVisibility(View.GONE);
                    }
                });
            }
        }).start();
    }

    /**
     * Does the same work as refreshOnUi but is started from onCreate for the initial load.
     */
    private void refreshInBackground() {
        progressBar.setVisibility(View.VISIBLE);
        progressLabel.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String day = getDayTotal();
                final String week = getWeekTotal();
                final String month = getMonthTotal();
                final String year = getYearTotal();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dayView.setText(isRegistered() ? day : "-");
                        weekView.setText(isRegistered() ? week : "-");
                        monthView.setText(isRegistered() ? month : "-");
                        yearView.setText(isRegistered() ? year : "-");
                        diagnosticDateView.setText(isRegistered() ? getDiagnosticExportDate() : "-");
                        progressBar.setVisibility(View.GONE);
                        progressLabel.setVisibility(View.GONE);
                    }
                });
            }
        }).start();
    }

    /**
     * Three cases: not registered shows "-"; an empty code and empty text show the no-status
     * string; otherwise the title goes on one line and "code text" below it, coloured by the code.
     */
    private void showStatus() {

        if (!isRegistered()) {
            statusView.setText("-");
            return;
        }

        if (statusCode.isEmpty() && statusText.isEmpty()) {
            statusView.setText(getString(AppStrings.noStatus));
            return;
        }

        statusView.setText(statusTitle + "\n" + statusCode + " " + statusText);
        // Only the exact strings "200" and "201" turn the text green; any other code, for example
        // "500", turns it red.
        if (statusCode.equals("200") || statusCode.equals("201")) {
            statusView.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
        } else {
            statusView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
        }
    }

    private boolean isEnabled() {
        return settings.getBoolean("TPK", "Enabled", false);
    }

    private boolean isRegistered() {
        return settings.getBoolean("TPK", "Registered", false);
    }

    private String getRegistrationDate() {
        return settings.getString("TPK", "RegistrationDate", "");
    }

    private String getProviderText() {
        // The lookup passes providerKey itself, so it returns whatever provider the registry
        // holds; a null provider becomes an empty string.
        ValueProvider valueProvider = ProviderRegistry.findProvider(ProviderRegistry.providerKey);
        return valueProvider == null ? "" : valueProvider.get();
    }

    @SneakyThrows
    private String getCompanyAddress() {
        DocumentProcessor processor = BaseApplication.getInstance().getDocumentProcessor();
        String fullName = processor.rewrite("TPK", "FullName");
        processor.rewrite("TPK", "ShortName");
        String street = processor.rewrite("TPK", "Street");
        String building = processor.rewrite("TPK", "Building");
        String local = processor.rewrite("TPK", "Local");
        String city = processor.rewrite("TPK", "City");
        String postalCode = processor.rewrite("TPK", "PostalCode");
        processor.rewrite("TPK", "PostOffice");
        // Nulls become empty strings so the concatenation below never prints "null".
        if (fullName == null) fullName = "";
        if (street == null) street = "";
        if (building == null) building = "";
        if (local == null) local = "";
        if (city == null) city = "";
        if (postalCode == null) postalCode = "";
        // An unregistered setup gives "-", but only after all the rewrite calls above have run.
        if (!isRegistered()) return "-";
        // Example: street "S", building "5", local "2", postal code "P" and city "C" give "name\nS
        // 5/2\nP C"; an empty local drops the slash, giving "S 5".
        return fullName + "\n" + street + " " + building + (local.isEmpty() ? "" : "/" + local) + "\n" + postalCode + " " + city;
    }

    @SneakyThrows
    private String getDiagnosticExportDate() {
        DocumentProcessor processor = BaseApplication.getInstance().getDocumentProcessor();
        String diagnosticExportDate = processor.rewrite("TPK", "DiagnosticExportDate");
        // A null from rewrite is shown as "-".
        return diagnosticExportDate == null ? "-" : diagnosticExportDate;
    }

    private String getDayTotal() {
        // Active receipts in the period, with no export-flag filter.
        DocumentFilter[] filters = new DocumentFilter[]{
                CommonFilter.forActiveStates(true, false),
                DocumentFilters.forDocumentTypes(DocumentProcessor.DocumentType.dtReceipt),
                CommonFilter.forOperationPeriod(period)};
        return String.valueOf(queryTotal(filters));
    }

    private String getWeekTotal() {
        // The same as the day count, but only receipts flagged as exported.
        DocumentFilter[] filters = new DocumentFilter[]{
                CommonFilter.forActiveStates(true, false),
                DocumentFilters.forDocumentTypes(DocumentProcessor.DocumentType.dtReceipt),
                DocumentFilters.forNielsenExported(true),
                CommonFilter.forOperationPeriod(period)};
        return String.valueOf(queryTotal(filters));
    }

    private String getMonthTotal() {
        // Receipts that are neither flagged as exported nor flagged do-not-export-anymore.
        DocumentFilter[] filters = new DocumentFilter[]{
                CommonFilter.forActiveStates(true, false),
                DocumentFilters.forDocumentTypes(DocumentProcessor.DocumentType.dtReceipt),
                DocumentFilters.forNielsenExported(false),
                DocumentFilters.forNielsenDoNotExportAnymore(false),
                CommonFilter.forOperationPeriod(period)};
        return String.valueOf(queryTotal(filters));
    }

    private String getYearTotal() {
        // Receipts flagged do-not-export-anymore, whatever their exported flag.
        DocumentFilter[] filters = new DocumentFilter[]{
                CommonFilter.forActiveStates(true, false),
                DocumentFilters.forDocumentTypes(DocumentProcessor.DocumentType.dtReceipt),
                DocumentFilters.forNielsenDoNotExportAnymore(true),
                CommonFilter.forOperationPeriod(period)};
        return String.valueOf(queryTotal(filters));
    }

    @SneakyThrows
    private int queryTotal(DocumentFilter[] filters) {
        DocumentProcessor processor = BaseApplication.getInstance().getDocumentProcessor();
        return processor.count(filters);
    }
}
