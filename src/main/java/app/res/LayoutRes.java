/*
 * Layout resource ids; two come from the generated R class, headerLayout is a literal.
 */
package app.res;

import pl.com.galnolix.android.kdsclient.R;

/** 
* Layout resource identifier constants. 
*/ 
public final class LayoutRes 
{ 
	public static final int serialPortDialogLayout = R.layout.dialog_serial_port;
	public static final int nielsenInfoLayout = R.layout.activity_nielsen_info;
	public static final int headerLayout = 2131558525;
}
