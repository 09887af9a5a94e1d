/*
 * Describes a time range by its type and computes its bounds on every call instead of storing
 * them. BEGIN_AND_END returns the given start and end. START_DAY runs from the given start to
 * today, and DAYS_BACK from today minus daysBack days to today. ALL starts on the day of epoch
 * millisecond 1, and TODAY uses today for both bounds.
 */
package date.period;

class DatePeriodImpl implements DatePeriod {
	private PeriodType type = null;
	private CalendarDate start = null;
	private CalendarDate end = null;
	private int daysBack;
	/**
	 * Tworzy okres.
	 * @param daysBack Liczba dni wstecz (tylko dla okresu DAYS_BACK).
	 * @param type Typ okresu.
	 * @param start Data startowa (tylko dla okresów BEGIN_AND_END i START_DAY).
	 * @param end Data końcowa (tylko dla okresu BEGIN_AND_END).
	 */
	DatePeriodImpl(int daysBack, PeriodType type, CalendarDate start, CalendarDate end) {
		this.daysBack = daysBack;
		this.type = type;
		this.start = start;
		this.end = end;
	}
	/**
	 * Data dzisiejsza.
	 * @return Data dzisiejsza.
	 */
	private static CalendarDate today() {
		CalendarDate today = null;
		try {
			// Formatting now as yyyy-MM-dd and parsing it back drops the time, giving midnight of
			// the current local day. If parsing fails, the unrounded current time is used.
			today = DateFactory.fromPattern("yyyy-MM-dd", DateFactory.now().format("yyyy-MM-dd"));
		} catch (DatePeriodException e) {
			today = DateFactory.now();
		}
		return today;
	}
	@Override
	public CalendarDate getStartDate() {
		CalendarDate startDate = null;
		switch (type) {
			case ALL : {
				try {
					startDate = DateFactory.fromPattern("yyyy-MM-dd", DateFactory.fromMillis(1).format("yyyy-MM-dd"));
				} catch (DatePeriodException e) {
					e.printStackTrace();
					startDate = DateFactory.now();
				}
				break;
			}
			case BEGIN_AND_END: {
				startDate = start;
				break;
			}
			case DAYS_BACK: {
				// today() builds a new object each call, so minusDays changes no date held
				// elsewhere.
				startDate = today();
				startDate.minusDays(daysBack);
				break;
			}
			case START_DAY: {
				startDate = start;
				break;
			}
			default: startDate = today();
		}
		return startDate;
	}
	@Override
	public int compareTo(DatePeriod other) {
		// Orders by type in enum declaration order, then by start, then by end. Computed bounds
		// depend on the current day.
		int result = type.compareTo(other.getType());
		if (result == 0) {
			result = getStartDate().compareTo(other.getStartDate());
		}
		if (result == 0) {
			result = getEndDate().compareTo(other.getEndDate());
		}
		return result;
	} 
	@Override
	public CalendarDate getEndDate() {
		CalendarDate endDate = null;
		if (type == PeriodType.BEGIN_AND_END) {
			endDate = end;
		}
		else {
			endDate = today();
		}
		return endDate;
	}
	@Override
	public PeriodType getType() {
		return type;
	}
}
