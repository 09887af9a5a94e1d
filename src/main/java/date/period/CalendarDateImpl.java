/*
 * Wraps a mutable GregorianCalendar, using the default time zone and locale with weeks starting on
 * Monday, to implement CalendarDate. Dates are set by strict parsing with SimpleDateFormat or from
 * a Date. minusDays shifts the date in place, and the getters read single calendar fields, with
 * months counted from 1. compareTo and equals go field by field from year down to millisecond, so
 * dates are matched by their local calendar fields.
 */
package date.period;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Objects;

class CalendarDateImpl implements CalendarDate {
	/**
	 * The only state: every setter and minusDays change this calendar in place.
	 */
	private GregorianCalendar calendar = null;
	/**
	 * Tworzy datę 
	 */
	CalendarDateImpl() {
		// A new calendar starts at the current moment, which is why DateFactory.now needs nothing
		// more.
		calendar = new GregorianCalendar();
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
	}
	@Override
	public void setFromTimestamp(String timestamp) throws DatePeriodException {
		// Fixed 17-character layout: a four-digit year, then two digits each for month, day, hour,
		// minute and second, then three for milliseconds.
		String format = "yyyyMMddHHmmssSSS"; 
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);			
		try {
			// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
			// over. setTime runs only after a successful parse, so a failure leaves the calendar
			// unchanged.
			dateFormat.setLenient(false);
			Date date = dateFormat.parse(timestamp);
			calendar.setTime(date);
		}
		catch (ParseException e) {
			throw new DatePeriodException("Błąd podczas tworzenia daty, format: " + format + ", wartość: " + timestamp, e);
		}
	}
	@Override
	public void setFromPattern(String format, String value) throws DatePeriodException {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);			
		try {
			// Fields absent from the pattern take SimpleDateFormat defaults, so a pattern such as
			// yyyy-MM-dd yields midnight of that day.
			dateFormat.setLenient(false);
			Date date = dateFormat.parse(value);
			calendar.setTime(date);
		}
		catch (ParseException e) {
			throw new DatePeriodException("Błąd podczas tworzenia daty, format: " + format + ", wartość: " + value, e);
		}
	}
	@Override
	public int getDayOfMonth() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}
	@Override
	public void minusDays(int days) {
		// A negative argument moves forward. add carries into month and year, so minusDays(3) on
		// the 2nd lands on the last-but-one day of the previous month.
		calendar.add(Calendar.DAY_OF_MONTH, days * -1);
	}
	@Override
	public int getHourOfDay() {
		return calendar.get(Calendar.HOUR_OF_DAY);
	}
	@Override
	public int compareTo(CalendarDate date) {
		// Returns only -1, 0 or 1, and the first differing field from year down to millisecond
		// decides.
		int result = 0;
		if (getYear() < date.getYear())
			result = -1;
		else if (getYear() > date.getYear())
			result = 1;
		else {
			if (getMonth() < date.getMonth())
				result = -1;
			else if (getMonth() > date.getMonth())
				result = 1;
			else {
				if (getDayOfMonth() < date.getDayOfMonth())
					result = -1;
				else if (getDayOfMonth() > date.getDayOfMonth())
					result = 1;
				else {
					if (getHourOfDay() < date.getHourOfDay())
						result = -1;
					else if (getHourOfDay() > date.getHourOfDay())
						result = 1;
					else {
						if (getMinute() < date.getMinute())
							result = -1;
						else if (getMinute() > date.getMinute())
							result = 1;
						else {
							if (getSecond() < date.getSecond())
								result = -1;
							else if (getSecond() > date.getSecond())
								result = 1;
							else {
								if (getMillisecond() < date.getMillisecond())
									result = -1;
								else if (getMillisecond() > date.getMillisecond())
									result = 1;
								else
									result = 0;
							}
						}
					}
				}
			}
		}
		return result;
	}
	@Override
	public Date toDate() {
		// getTime builds a new Date, so changing the returned object does not affect this date.
		return calendar.getTime();
	}
	@Override
	public String format(String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);        
		return dateFormat.format(calendar.getTime());
	}
	@Override
	public int getMinute() {
		return calendar.get(Calendar.MINUTE);
	}
	@Override
	public boolean equals(Object obj) {
		// Any CalendarDate implementation with the same fields down to the millisecond counts as
		// equal.
		return (obj instanceof CalendarDate) && (compareTo((CalendarDate)obj) == 0);
	}
	@Override
	public int hashCode() {
		// Built from the same fields that compareTo and equals use.
		return Objects.hash(getYear(), getMonth(), getDayOfMonth(), getHourOfDay(), getMinute(),
				getSecond(), getMillisecond());
	}
	@Override
	public void setDate(Date date) {
		calendar.setTime(date);
	}
	@Override
	public int getSecond() {
		return calendar.get(Calendar.SECOND);
	}
	@Override
	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}
	@Override
	public String toTimestamp() {
		// Uses the same layout that setFromTimestamp parses, so the output reads back to the same
		// fields.
		String format = "yyyyMMddHHmmssSSS"; 
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);			
		return dateFormat.format(calendar.getTime());
	}
	@Override
	public int getMillisecond() {
		return calendar.get(Calendar.MILLISECOND);
	}
	@Override
	public String toString() {
		return format("dd.MM.yyyy HH:mm:ss:SSS");
	}
	@Override
	public int getMonth() {
		// Calendar.MONTH counts from 0 for January, so 1 is added to give 1 to 12.
		return calendar.get(Calendar.MONTH) + 1;
	}
}
