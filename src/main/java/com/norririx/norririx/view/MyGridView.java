/*
 * A GridView that shows all its rows at full height and never handles touches itself, for placing
 * inside a scrolling parent.
 */
package com.norririx.norririx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class MyGridView extends GridView {
	
    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
    	setClickable(false);
    	// 展开全部行，不在内部滚动
    	int height=MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec,height);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        
    	// Returning false leaves every touch unconsumed, so it passes up to the parent.
    	return false;
    }
}
