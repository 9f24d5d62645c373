/*
 * A TextView that draws its text in a second typeface from the app's assets, applied only when it
 * is built with attributes, as inflation does.
 */
package com.norririx.norririx.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")

public class XiHeitiTextView extends TextView{
	private Typeface typeface = null;

	public XiHeitiTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		
	}

	public XiHeitiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The field is null on every new instance, so each two-argument construction reads the
		// font file again.
		if(typeface == null)
			typeface=Typeface.createFromAsset(getContext().getAssets(), "fonts/dk-xiheiti.ttf"); 
		
	    super.setTypeface(typeface);  
	}
	
	public XiHeitiTextView(Context context) {
		super(context);
	}
	


}
