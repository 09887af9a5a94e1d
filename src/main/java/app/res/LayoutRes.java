package app.res;

/** 
* Layout resource identifier constants. 
*/ 
public final class LayoutRes 
{ 
	/**
	 * Layout used by SerialPortPreferenceDialog for its dialog.
	 */
	public static final int mainLayout = 2131558458;
	public static final int footerLayout = 2131558487;
	public static final int headerLayout = 2131558525;
}
