/*
 * Checks that the DocumentFilter factories store the right filter type and value, reading the
 * private type and value fields by reflection. Boolean flags become "1" or "0" and lists are
 * joined with commas. Document types are stored by their numeric codes, not by enum ordinals.
 */
package app.document.filter;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

import app.document.DocumentProcessor.DocumentType;
import app.document.filter.DocumentFilter.FilterType;
import date.period.DateFactory;
import date.period.DatePeriod;

public class DocumentFiltersTest {
    // The filters keep their kind and value for the host's DocumentProcessor and show them to no one else.
    private static Object field(DocumentFilter filter, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so a filter subclass that inherits
        // these fields would fail here with NoSuchFieldException.
        Field f = filter.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(filter);
    }

    private static void assertFilter(FilterType type, Object value, DocumentFilter filter) throws Exception {
        assertEquals(type, field(filter, "type"));
        assertEquals(value, field(filter, "value"));
    }

    @Test
    public void receiptFiltersCarryTheirValues() throws Exception {
        DatePeriod period = DateFactory.createPeriod(0, DatePeriod.PeriodType.TODAY, null, null);
        assertFilter(FilterType.COMMON_ISACTIVE_IN, "1", CommonFilter.forActiveStates(true, false));
        assertFilter(FilterType.DOCUMENT_TYPE, "1", DocumentFilters.forDocumentTypes(DocumentType.dtReceipt));
        assertFilter(FilterType.DOCUMENT_NIELSEN_EXPORTED, "1", DocumentFilters.forNielsenExported(true));
        assertFilter(FilterType.DOCUMENT_NIELSEN_DO_NOT_EXPORT_ANYMORE, "0", DocumentFilters.forNielsenDoNotExportAnymore(false));
        // The period filter keeps the DatePeriod object itself, compared with equals, rather than
        // a string.
        assertFilter(FilterType.COMMON_DATE_OPERATION_PERIOD, period, CommonFilter.forOperationPeriod(period));
        // lists are joined with commas
        assertFilter(FilterType.COMMON_ISACTIVE_IN, "0,1", CommonFilter.forActiveStates(true, true));
        // The first flag adds "1" and the second adds "0", with 0 written first; with neither flag
        // set the value is empty.
        assertFilter(FilterType.COMMON_ISACTIVE_IN, "0", CommonFilter.forActiveStates(false, true));
        assertFilter(FilterType.COMMON_ISACTIVE_IN, "", CommonFilter.forActiveStates(false, false));
        // Receipt, invoice and kitchen order carry the codes 1, 29 and 5010.
        assertFilter(FilterType.DOCUMENT_TYPE, "1,29,5010",
                DocumentFilters.forDocumentTypes(DocumentType.dtReceipt, DocumentType.dtInvoice, DocumentType.dtKitchenOrder));
        // No types give an empty value rather than an error.
        assertFilter(FilterType.DOCUMENT_TYPE, "", DocumentFilters.forDocumentTypes());
    }

    @Test
    public void documentTypeCodesAreNotOrdinals() {
        // Each type keeps a fixed code, such as 3 for cash in, so renaming or reordering the enum
        // constants must not change these codes.
        assertEquals(3, DocumentType.dtCashIn.getCode());
        assertEquals(1001, DocumentType.dtDeliveryExternal.getCode());
        assertEquals(9999, DocumentType.dtUnknown.getCode());
    }
}
