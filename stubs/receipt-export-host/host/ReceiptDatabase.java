/*
 * Stand-in for the host's document database (not part of the app): the program that shows the
 * receipt-export info screen hands its database in through BaseApplication.getDocumentProcessor().
 * It holds receipt records and company fields in memory; count applies each filter it is given by
 * the filter's type and value, rewrite returns a stored field.
 */
package host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.document.DocumentProcessor;
import app.document.filter.DocumentFilter;
import date.period.CalendarDate;
import date.period.DatePeriod;

public class ReceiptDatabase implements DocumentProcessor {

    /** One stored document: its type, active flag, the two export flags and operation date. */
    public static class Record {
        final DocumentType type;
        final boolean active;
        final boolean nielsenExported;
        final boolean nielsenDoNotExportAnymore;
        final CalendarDate operationDate;

        public Record(DocumentType type, boolean active, boolean nielsenExported,
                      boolean nielsenDoNotExportAnymore, CalendarDate operationDate) {
            this.type = type;
            this.active = active;
            this.nielsenExported = nielsenExported;
            this.nielsenDoNotExportAnymore = nielsenDoNotExportAnymore;
            this.operationDate = operationDate;
        }
    }

    private final List<Record> records = new ArrayList<>();
    private final Map<String, String> fields = new HashMap<>();

    public synchronized void add(Record record) {
        records.add(record);
    }

    /** Stores a field read back by rewrite(section, name), e.g. ("TPK", "City"). */
    public synchronized void putField(String section, String name, String value) {
        fields.put(section + "/" + name, value);
    }

    @Override
    public void flush() {
    }

    @Override
    public synchronized int count(DocumentFilter[] filters) {
        int count = 0;
        for (Record record : records) {
            boolean matches = true;
            for (DocumentFilter filter : filters)
                matches &= matches(record, filter);
            if (matches)
                count++;
        }
        return count;
    }

    @Override
    public synchronized String rewrite(String section, String name) {
        return fields.get(section + "/" + name);
    }

    private static boolean matches(Record record, DocumentFilter filter) {
        Object value = filter.getValue();
        switch (filter.getType()) {
            case COMMON_ISACTIVE_IN:
                return inList(value, record.active ? "1" : "0");
            case DOCUMENT_TYPE:
                return inList(value, String.valueOf(record.type.getCode()));
            case DOCUMENT_NIELSEN_EXPORTED:
                return value.equals(record.nielsenExported ? "1" : "0");
            case DOCUMENT_NIELSEN_DO_NOT_EXPORT_ANYMORE:
                return value.equals(record.nielsenDoNotExportAnymore ? "1" : "0");
            case COMMON_DATE_OPERATION_PERIOD:
                // Whole days, both ends included: a period runs from its start day to its end day.
                DatePeriod period = (DatePeriod) value;
                String day = record.operationDate.format("yyyy-MM-dd");
                return day.compareTo(period.getStartDate().format("yyyy-MM-dd")) >= 0
                        && day.compareTo(period.getEndDate().format("yyyy-MM-dd")) <= 0;
            default:
                throw new IllegalArgumentException("Filter not held by this database: " + filter.getType());
        }
    }

    /** A comma list such as "0,1"; an empty list matches nothing. */
    private static boolean inList(Object list, String item) {
        return Arrays.asList(((String) list).split(",")).contains(item);
    }
}
