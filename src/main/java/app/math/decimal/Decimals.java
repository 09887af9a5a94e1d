/*
 * Gives shared Quantity constants and factories that build DecimalValue instances, and holds the
 * optional format symbols DecimalValue reads; while null, default-locale symbols apply.
 */
package app.math.decimal;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;

public class Decimals 
{
	public final static Quantity ZERO = new DecimalValue(0);
	public final static Quantity ONE = new DecimalValue(1);
	public final static Quantity TEN = new DecimalValue(10);
	public final static Quantity HUNDRED = new DecimalValue(100);
	public final static Quantity THOUSAND = new DecimalValue(1000);
	
	private static DecimalFormatSymbols symbols = null;
	
	/**
	 * Accepts comma decimals such as "3,75".
	 */
	public static Quantity parse(String value)
	{
		return new DecimalValue(value);
	}
	
	public static Quantity of(BigDecimal value)
	{
		return new DecimalValue(value);
	}
	
	static DecimalFormatSymbols getSymbols()
	{
		return symbols;
	}
}
