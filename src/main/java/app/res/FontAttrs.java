/*
 * Attribute id arrays for styled-attribute lookups; fontNameIndex is the position of fontName
 * within fontAttrs.
 */
package app.res;

import pl.com.galnolix.android.kdsclient.R;

public final class FontAttrs
{
	public static final int fontNameIndex = 0;
	public static final int[] fontAttrs = new int[] {R.attr.fontName};
	
	public static final int[] allAttrs = {
		2130968758,
		2130968975,
		2130969004,
		2130969006,
		2130969007,
		2130969280,
		2130969329,
		2130969330,
	};

}
