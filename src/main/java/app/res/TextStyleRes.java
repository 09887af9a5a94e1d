package app.res;

/** 
* Resource identifier constants. 
*/ 
public final class TextStyleRes 
{ 
	/**
	 * Used only as an int identifier; keep it in step with the packaged resources.
	 */
	public static final int fontTextStyle = 2131099851;
}
