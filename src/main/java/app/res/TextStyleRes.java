/*
 * Exposes the font text style color resource id from R.
 */
package app.res;

import pl.com.galnolix.android.kdsclient.R;

/** 
* Resource identifier constants. 
*/ 
public final class TextStyleRes 
{ 
	public static final int fontTextStyle = R.color.font_text_style;
}
