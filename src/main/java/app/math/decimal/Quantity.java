/*
 * Contract for decimal quantities: BigDecimal conversion, formatting, comparison and addition.
 */
package app.math.decimal;

import java.math.BigDecimal;

public interface Quantity
{
	public BigDecimal toBigDecimal();
	
	public String format(String format);
	
	public String formatWithScale(int precision);

	public int compare(Quantity value);
	
	public Quantity add(Quantity value);
}
