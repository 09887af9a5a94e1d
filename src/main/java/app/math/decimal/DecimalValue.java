/*
 * Holds one BigDecimal behind the Quantity interface, built from an int, a BigDecimal or text that
 * may use a comma as decimal separator. Formatting uses the shared symbols from Decimals when set,
 * else default-locale symbols with '.' as separator; equality and hashing ignore scale.
 */
package app.math.decimal;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

class DecimalValue implements Quantity
{
	private BigDecimal value = null;

	DecimalValue(int value)
	{
		this.value = new BigDecimal(value);
	}
	
	DecimalValue(String value)
	{
		// Blank or whitespace-only text gives zero instead of a parse error.
		if(value.trim().length()==0)
			this.value = BigDecimal.ZERO;
		else
		{
			// A comma is taken as the decimal separator: "12,5" splits into "12" and "5" and
			// parses as 12.5, while text splitting into more than two parts throws
			// NumberFormatException.
			String[] split = value.trim().split(",");
			BigDecimal tmp = null;
			if(split.length == 1)
			{
				tmp = new BigDecimal(split[0]);
			}
			else if(split.length == 2) 
			{
				tmp = new BigDecimal(split[0]+"."+split[1]);
			}
			else
				throw new NumberFormatException();
			
			this.value = tmp;
		}
	}

	DecimalValue(BigDecimal value)
	{
		// Adding zero keeps a non-negative scale, so 1E+3 is stored as 1000.
		this.value = value.add(BigDecimal.ZERO);
	}
	
	@Override
	public BigDecimal toBigDecimal()
	{
		return value.add(BigDecimal.ZERO);
	}

	@Override
	public String format(String format)
	{
		DecimalFormatSymbols custom = new DecimalFormatSymbols(Locale.getDefault());
		custom.setDecimalSeparator('.');
		DecimalFormatSymbols symbols = Decimals.getSymbols()!=null?Decimals.getSymbols():custom;
		
		DecimalFormat formatter = new DecimalFormat(format, symbols);

		try {
			return formatter.format(value);
		}
		catch(Exception ex) {
			throw new NumberFormatException(ex.getMessage());
		}		
	}

	@Override
	public String formatWithScale(int precision) 
	{
		BigDecimal bigDecimal = value.stripTrailingZeros(); 
		boolean hasDecimalPart = true;
		
		try {
			// Throws ArithmeticException only when a non-zero fraction remains, so hasDecimalPart
			// stays true just for such values.
			bigDecimal.toBigIntegerExact();
			hasDecimalPart = false;			
		} catch(ArithmeticException ex) { }
		
		String format = "0";
		
		// Fraction digits are shown as needed up to precision: 2.500 with precision 2 gives
		// pattern "0.0" and "2.5", 1.23456 gives "0.00" and "1.23", and whole values or precision
		// 0 keep "0".
		if(bigDecimal.scale() >0 && hasDecimalPart)
		{
			if(bigDecimal.scale()<=precision)
				format = String.format("0.%0" + bigDecimal.scale() + "d", 0);
			else if(precision > 0)
				format = String.format("0.%0" + precision + "d", 0);
		}
		
		DecimalFormatSymbols custom = new DecimalFormatSymbols(Locale.getDefault());
		if(Decimals.getSymbols() != null)
			custom = Decimals.getSymbols();
		custom.setDecimalSeparator('.');
		
		DecimalFormat formatter = new DecimalFormat(format, custom);

		try {
			return formatter.format(value);
		}
		catch(Exception ex){
			throw new NumberFormatException(ex.getMessage());
		}
	}

	@Override
	public int compare(Quantity quantity)
	{
		// compareTo ignores scale, so 2.0 and 2.00 count as equal.
		return value.compareTo(quantity.toBigDecimal());
	}

	@Override
	public Quantity add(Quantity quantity) 
	{
		return new DecimalValue(value.add(quantity.toBigDecimal()));
	}

	@Override
	public boolean equals(Object obj)
	{
		if(obj instanceof DecimalValue)
		{
			return compare((DecimalValue)obj) == 0;
		}
		
		return false;
	}

	@Override
	public int hashCode()
	{
		// Scale is dropped as in equals, so 2.0 and 2.00 hash alike.
		return value.stripTrailingZeros().hashCode();
	}
	
	@Override
	public String toString() 
	{
		return format("0.0000");
	}
}
