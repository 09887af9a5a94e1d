/*
 * Tests how DateFactory builds CalendarDate values from a seventeen-digit timestamp, from
 * milliseconds and from a pattern, and tests the DatePeriod and Stopwatch it creates. A timestamp
 * holds year, month, day, hour, minute, second and milliseconds in fixed-width digits, and it must
 * round-trip both through text and through Date. Periods are checked against midnight(n), so the
 * expected values follow the machine's clock and default time zone.
 */
package date.period;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.junit.Test;

import date.period.DatePeriod.PeriodType;

public class DateFactoryTest {
    /**
     * Start of the day n days before today in the default zone, the bound the period types are
     * expected to use.
     */
    private static Date midnight(int daysBack) {
        return Date.from(LocalDate.now().minusDays(daysBack).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    @Test
    public void timestampsBothWays() throws Exception {
        CalendarDate d = DateFactory.fromTimestamp("20240229133005123");
        assertEquals("2024 2 29 13 30 5 123", d.getYear() + " " + d.getMonth() + " " + d.getDayOfMonth() + " "
                + d.getHourOfDay() + " " + d.getMinute() + " " + d.getSecond() + " " + d.getMillisecond());
        assertEquals("20240229133005123", d.toTimestamp());
        // Going out to a Date and back through fromMillis must keep the millisecond part.
        assertEquals("20240229133005123", DateFactory.fromMillis(d.toDate().getTime()).toTimestamp());
        // minusDays changes d itself (its result is not used), and format then reads the shifted
        // date across a month boundary.
        d.minusDays(29);
        assertEquals("2024-01-31", d.format("yyyy-MM-dd"));
    }

    @Test
    public void patternsAndBadValues() throws Exception {
        assertEquals("20240301084500000", DateFactory.fromPattern("yyyy-MM-dd HH:mm", "2024-03-01 08:45").toTimestamp());
        // A null pattern means the timestamp parser is used. Month 13, a timestamp that is too
        // short, a day that does not exist in that year, and plain words must all throw
        // DatePeriodException.
        String[][] bad = {{null, "20241301000000000"}, {null, "2024"}, {"yyyy-MM-dd", "2023-02-29"},
                {"yyyy-MM-dd", "yesterday"}};
        for (String[] b : bad) {
            try {
                if (b[0] == null) DateFactory.fromTimestamp(b[1]);
                else DateFactory.fromPattern(b[0], b[1]);
                fail(b[1]);
            } catch (DatePeriodException expected) {
            }
        }
    }

    @Test
    public void compareToGoesFieldByField() throws Exception {
        CalendarDate a = DateFactory.fromTimestamp("20240101000000000");
        // Each later value differs from a in exactly one field, from the year down to the
        // milliseconds. So compareTo must look at every field, and it must return exactly -1 or 1
        // rather than any sign.
        String[] later = {"20250101000000000", "20240201000000000", "20240102000000000", "20240101010000000",
                "20240101000100000", "20240101000001000", "20240101000000001"};
        for (String l : later) {
            assertEquals(l, -1, a.compareTo(DateFactory.fromTimestamp(l)));
            assertEquals(l, 1, DateFactory.fromTimestamp(l).compareTo(a));
        }
        assertEquals(0, a.compareTo(DateFactory.fromTimestamp("20240101000000000")));
        // equal dates made apart are one key of a hash set
        assertEquals(1, new HashSet<>(Arrays.asList(a, DateFactory.fromTimestamp("20240101000000000"))).size());
    }

    @Test
    public void eachPeriodTypeStartsAndEnds() throws Exception {
        CalendarDate start = DateFactory.fromTimestamp("20240105101500000");
        CalendarDate end = DateFactory.fromTimestamp("20240110101500000");
        Date today = midnight(0);
        DatePeriod all = DateFactory.createPeriod(0, PeriodType.ALL, start, end);
        // midnight of the day holding the epoch, in the default time zone
        long first = all.getStartDate().toDate().getTime();
        // The start must fall at most one millisecond after the epoch and less than a day before
        // it, at hour zero, which holds in any time zone.
        assertTrue(first <= 1 && first > 1 - 86400000L && all.getStartDate().getHourOfDay() == 0);
        assertEquals(today, all.getEndDate().toDate());
        // BEGIN_AND_END hands back the very objects passed in, and its count does not matter: the
        // comparison below with count 0 gives equality.
        DatePeriod range = DateFactory.createPeriod(3, PeriodType.BEGIN_AND_END, start, end);
        assertSame(start, range.getStartDate());
        assertSame(end, range.getEndDate());
        // DAYS_BACK ignores start and end: seven gives midnight seven days ago through today's
        // midnight.
        DatePeriod back = DateFactory.createPeriod(7, PeriodType.DAYS_BACK, start, end);
        assertEquals(midnight(7), back.getStartDate().toDate());
        assertEquals(today, back.getEndDate().toDate());
        DatePeriod from = DateFactory.createPeriod(0, PeriodType.START_DAY, start, end);
        assertSame(start, from.getStartDate());
        assertEquals(today, from.getEndDate().toDate());
        DatePeriod now = DateFactory.createPeriod(0, PeriodType.TODAY, start, end);
        assertEquals(today, now.getStartDate().toDate());
        assertEquals(today, now.getEndDate().toDate());
        // Ordering puts the earlier start first. ALL begins near the epoch, and seven days back
        // comes before two days back.
        assertTrue(all.compareTo(range) < 0);
        assertTrue(back.compareTo(DateFactory.createPeriod(2, PeriodType.DAYS_BACK, null, null)) < 0);
        assertEquals(0, range.compareTo(DateFactory.createPeriod(0, PeriodType.BEGIN_AND_END, start, end)));
    }

    @Test
    public void stopwatchCountsFromStart() throws Exception {
        Stopwatch watch = DateFactory.createStopwatch();
        watch.start();
        Thread.sleep(30);
        long elapsed = watch.elapsedMillis();
        // The upper bound is loose, so a slow machine does not fail the test.
        assertTrue(String.valueOf(elapsed), elapsed >= 30 && elapsed < 10000);
    }
}
