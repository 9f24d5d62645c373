/*
 * A TextView that draws its text in a typeface loaded from the app's assets, applied only by the
 * constructor that takes attributes, which layout inflation uses.
 */
package com.norririx.norririx.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")

public class HeitiTextView extends TextView{
	private Typeface typeface = null;

	public HeitiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		
	}

	public HeitiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The field is null for each new instance, so every such construction loads the font file
		// from assets.
		if(typeface == null)
			typeface=Typeface.createFromAsset(getContext().getAssets(), "fonts/dk-heiti.ttf"); 
		
	    this.setTypeface(typeface);
	}
	
	public HeitiTextView(Context context) {
		super(context);
	}
	


}
