/*
 * Builds immutable document filters that pair a FilterType with either a date period or a
 * comma-joined list of active-state flags.
 */
package app.document.filter;

import date.period.DatePeriod;

public class CommonFilter implements DocumentFilter {
	public static CommonFilter forOperationPeriod(DatePeriod datePeriod) {
		return new CommonFilter(FilterType.COMMON_DATE_OPERATION_PERIOD, datePeriod);
	}

	/**
	 * Inactive comes first: both flags give "0,1", only wantActive gives "1", and neither gives an
	 * empty string.
	 */
	public static CommonFilter forActiveStates(boolean wantActive, boolean wantInactive) {
		StringBuilder sb = new StringBuilder();
		if (wantInactive) 
			sb.append("0,");
		
		if (wantActive) 
			sb.append("1,");
			
		if (sb.toString().endsWith(","))
			sb.deleteCharAt(sb.length() - 1);

		return new CommonFilter(FilterType.COMMON_ISACTIVE_IN, sb.toString());
	}

	private final FilterType type;
	private final Object value;

	private CommonFilter(FilterType type, Object value) {
		this.type = type;
		this.value = value;
	}

	@Override
	public FilterType getType() {
		return type;
	}

	@Override
	public Object getValue() {
		return value;
	}
}
