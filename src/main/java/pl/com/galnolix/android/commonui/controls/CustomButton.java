/*
 * Button that takes a typeface named by its fontName layout attribute and loads it through
 * FontLoader at construction; applyFont can be called again later and reports whether a typeface
 * was found and set.
 */
package pl.com.galnolix.android.commonui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import app.res.FontAttrs;

public class CustomButton extends Button
{
	public CustomButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initAttributes(context, attrs);
	}
	
	private void initAttributes(Context context, AttributeSet attrs) 
	{
		TypedArray a = context.obtainStyledAttributes(attrs, FontAttrs.fontAttrs);
		applyFont(context, a.getString(FontAttrs.fontNameIndex));
	    // Recycled once the name is read, so the TypedArray goes back to the pool.
	    a.recycle();
	}
	
	public boolean applyFont(Context context, String name)
	{
		Typeface tf = FontLoader.getTypeface(context, name);
	    if(tf != null)
	    {
	    	setTypeface(tf);
	    	return true;
	    }
	    
	    return false;
	}	
}
