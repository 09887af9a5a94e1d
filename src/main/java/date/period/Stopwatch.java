package date.period;

/**
 * Stoper.
 *
 */
public interface Stopwatch {
	/**
	 * Zwraca czas w milisekundach jaki upłynął od startu.
	 * @return Czas.
	 */
	public long elapsedMillis();
	/**
	 * Startuje stoper. 
	 */
	public void start();
}
