package date.period;

/**
 * Wyjątek okresu.
 *
 */
public class DatePeriodException extends Exception {
	/**
	 * Tworzy wyjątek.
	 * @param msg Komunikat.
	 * @param cause Wyjątek podstawowy.
	 */
	public DatePeriodException(String msg, Throwable cause) {
		// Keeps the underlying cause, for example the ParseException from date parsing.
		super(msg, cause);
	}
}
