package date.period;

import java.util.Date;

/**
 * Data z czasem.
 *
 */
public interface CalendarDate extends Comparable<CalendarDate> {
	/**
	 * Ustawia date na podstawie znacznika czasu.
	 * @param timestamp Znacznik czasu.
	 * @throws DatePeriodException Błąd podczas tworzenia daty.
	 */	
	public void setFromTimestamp(String timestamp) throws DatePeriodException;
	/**
	 * Ustawia datę na podstawie formatu.
	 * @param pattern Format.
	 * @param value Wartość.
	 * @throws DatePeriodException Błąd podczas tworzenia daty.
	 */
	public void setFromPattern(String pattern, String value) throws DatePeriodException;
	/**
	 * Dzień miesiąca.
	 * @return Dzień miesiąca.
	 */
	public int getDayOfMonth();
	/**
	 * Odejmuje dni.
	 * @param days Liczba dni.
	 */
	public void minusDays(int days);
	/**
	 * Godzina dnia.
	 * @return Godzina dnia.
	 */
	public int getHourOfDay();
	/**
	 * Porównuje daty.
	 * @param date Data.
	 * @return Wynik porównania.
	 */
	public int compareTo(CalendarDate date);
	/**
	 * Data.
	 * @return Data.
	 */
	public Date toDate();
	/**
	 * Przekształca datę na zadany format.
	 * @param pattern Format.
	 * @return Data we wskazanym formacie.
	 */
	public String format(String pattern);
	/**
	 * Minuta.
	 * @return Minuta.
	 */
	public int getMinute();
	/**
	 * Ustawia datę.
	 * @param time Data.
	 */
	public void setDate(Date time);
	/**
	 * Sekunda.
	 * @return Sekunda.
	 */
	public int getSecond();
	/**
	 * Rok.
	 * @return Rok.
	 */
	public int getYear();
	/**
	 * Przekształca datę na postać znacznika czasu.
	 * @return Znacznik czasu.
	 */
	public String toTimestamp();
	/**
	 * Milisekunda.
	 * @return Milisekunda.
	 */
	public int getMillisecond();
	/**
	 * Miesiąc w roku.
	 * @return Miesiąc w roku.
	 */
	public int getMonth();
}
