package date.period;

import java.util.Date;

/**
 * Fabryka dat, okresów i stoperów. 
 *
 */
public class DateFactory {
	/**
	 * Aktualna data.
	 * @return Aktualna data.
	 */
	public static CalendarDate now() {
		// Each call gives a new, independently mutable date at the current time.
		return new CalendarDateImpl();
	}
	/**
	 * Data podana za pomocą milisekund.
	 * @param millis Milisekundy.
	 * @return Data podana w milisekundach.
	 */
	public static CalendarDate fromMillis(long millis) {
		CalendarDate date = new CalendarDateImpl();
		// Milliseconds since the epoch in UTC, shown in the default time zone.
		date.setDate(new Date(millis));
		return date;
	}
	/**
	 * Data z formatu.
	 * @param pattern Format.
	 * @param value Wartość.
	 * @throws DatePeriodException Błąd podczas tworzenia daty.
	 * @return Data.
	 */
	public static CalendarDate fromPattern(String pattern, String value) throws DatePeriodException {
		// A value that does not match the pattern raises DatePeriodException.
		CalendarDate date = new CalendarDateImpl();
		date.setFromPattern(pattern, value);
		return date;
	}
	/**
	 * Data podana za pomocą obiektu Date.
	 * @param date Data.
	 * @return Data.
	 */
	public static CalendarDate fromDate(Date date) {
		CalendarDate result = new CalendarDateImpl();
		// The Date is copied, so later changes to the caller's Date do not affect the result. A
		// null date raises NullPointerException.
		result.setDate(new Date(date.getTime()));
		return result;
	}
	/**
	 * Tworzy okres.
	 * @param daysBack Cofnięcie o ilość dni (dla okresu DAYS_BACK).
	 * @param type Typ okresu.
	 * @param start Data startowa (dla okresów BEGIN_AND_END i START_DAY).
	 * @param end Data końcowa (dla okresu BEGIN_AND_END).
	 * @return Okres czasu.
	 */
	public static DatePeriod createPeriod(int daysBack, DatePeriod.PeriodType type, CalendarDate start, CalendarDate end) {
		// No checks are made: arguments that the type does not use are stored but ignored.
		return new DatePeriodImpl(daysBack, type, start, end);
	}
	/**
	 * Data na podstawie znacznika czasu.
	 * @param timestamp Znacznik czasu.
	 * @return Data.
	 * @throws DatePeriodException Błąd podczas tworzenia daty.
	 */
	public static CalendarDate fromTimestamp(String timestamp) throws DatePeriodException {
		CalendarDate date = new CalendarDateImpl();
		date.setFromTimestamp(timestamp);
		return date;
	}
	/**
	 * Tworzy stoper.
	 * @return Stoper.
	 */
	public static Stopwatch createStopwatch() {
		// The stopwatch is not started; start must be called first.
		return new StopwatchImpl();
	}
}
