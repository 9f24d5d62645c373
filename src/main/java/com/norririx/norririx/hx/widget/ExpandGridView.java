/*
 * A GridView that measures to the height of all its rows instead of being cut short when placed
 * inside a scrolling parent.
 */
package com.norririx.norririx.hx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可以展开完全,从而解决GridView只显示一行的问题
 */
public class ExpandGridView extends GridView {

  public ExpandGridView(Context context) {
    super(context);
  }

  public ExpandGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Shifting right by two keeps the size within the bits a MeasureSpec keeps for size, since its
    // top two bits hold the mode; AT_MOST lets the grid report every row's height.
    int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
            MeasureSpec.AT_MOST);
    super.onMeasure(widthMeasureSpec, expandSpec);
  }
}
