package date.period;

/**
 * Okres.
 *
 */
public interface DatePeriod extends Comparable<DatePeriod> {
	/**
	 * Typ okresu.
	 *
	 */
	public enum PeriodType {
		/** Cała historia. */
		ALL, 
		/** Od daty startowej do daty końcowej. */
		BEGIN_AND_END, 
		/** Ostatnie N dni. */
		DAYS_BACK, 
		/** Od daty startowej do dzisiaj. */
		START_DAY,
		/** Dzisiaj. */
		TODAY };
	/**
	 * Data startowa.
	 * @return Data startowa.
	 */
	public CalendarDate getStartDate();
	/**
	 * Data koncowa.
	 * @return Data koncowa.
	 */
	public CalendarDate getEndDate();
	/**
	 * Typ okresu.
	 * @return Typ okresu.
	 */
	public PeriodType getType();
}
