/*
 * Stand-in for the host program that shows the receipt-export info screen (not part of the app):
 * its Application hands in its document database (ReceiptDatabase, filled with sample receipts and
 * company fields) and its settings TPK/Enabled, TPK/Registered and TPK/RegistrationDate.
 *
 * Sample: registered 30 days ago; active receipts in that period: 5 (2 exported, 2 with neither
 * export flag, 1 not to be exported any more); left out: an inactive receipt, an invoice and a
 * receipt from before the registration.
 */
package host;

import app.base.BaseApplication;
import app.document.DocumentProcessor;
import app.document.DocumentProcessor.DocumentType;
import date.period.CalendarDate;
import date.period.DateFactory;
import date.period.DatePeriodException;

public class ReceiptExportHost extends BaseApplication {
    private final ReceiptDatabase database = new ReceiptDatabase();

    @Override
    public void onCreate() {
        super.onCreate();
        getDefaultPreferences().edit()
                .putBoolean("TPK/Enabled", true)
                .putBoolean("TPK/Registered", true)
                .putString("TPK/RegistrationDate", daysAgo(30, "10:00:00").format("yyyy-MM-dd HH:mm:ss"))
                .commit();

        database.putField("TPK", "FullName", "Bistro Pod Lipami Sp. z o.o.");
        database.putField("TPK", "ShortName", "Pod Lipami");
        database.putField("TPK", "Street", "Długa");
        database.putField("TPK", "Building", "12");
        database.putField("TPK", "Local", "3");
        database.putField("TPK", "City", "Gdańsk");
        database.putField("TPK", "PostalCode", "80-831");
        database.putField("TPK", "PostOffice", "Gdańsk");
        database.putField("TPK", "DiagnosticExportDate", daysAgo(1, "23:30:00").format("yyyy-MM-dd HH:mm:ss"));

        database.add(new ReceiptDatabase.Record(DocumentType.dtReceipt, true, true, false, DateFactory.now()));
        database.add(new ReceiptDatabase.Record(DocumentType.dtReceipt, true, true, false, daysAgo(2, "12:15:00")));
        database.add(new ReceiptDatabase.Record(DocumentType.dtReceipt, true, false, false, daysAgo(5, "18:40:00")));
        database.add(new ReceiptDatabase.Record(DocumentType.dtReceipt, true, false, true, daysAgo(10, "09:05:00")));
        database.add(new ReceiptDatabase.Record(DocumentType.dtReceipt, true, false, false, daysAgo(30, "08:00:00")));
        database.add(new ReceiptDatabase.Record(DocumentType.dtReceipt, false, true, false, daysAgo(3, "14:00:00")));
        database.add(new ReceiptDatabase.Record(DocumentType.dtInvoice, true, true, false, DateFactory.now()));
        database.add(new ReceiptDatabase.Record(DocumentType.dtReceipt, true, true, false, daysAgo(40, "11:00:00")));
    }

    @Override
    public DocumentProcessor getDocumentProcessor() {
        return database;
    }

    private static CalendarDate daysAgo(int days, String time) {
        try {
            CalendarDate date = DateFactory.fromPattern("yyyy-MM-dd HH:mm:ss",
                    DateFactory.now().format("yyyy-MM-dd") + " " + time);
            date.minusDays(days);
            return date;
        } catch (DatePeriodException e) {
            throw new IllegalStateException(e);
        }
    }
}
