/*
 * Draws a vertical index strip of a search entry, "#" and A to Z, and turns touches on it into
 * list scrolling. onDraw splits the view height evenly among the entries and stores that slot
 * height, which sectionForPoint later uses to map a touch's y to an entry. On touch, a floating
 * header found in the parent view shows the touched entry. The ListView, which must be given
 * through setListView and hold a ContactAdapter, then jumps to the matching section. The header
 * appears on press and hides on release or cancel.
 */
package com.norririx.norririx.hx.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.util.DensityUtil;
import com.norririx.norririx.R;
import com.norririx.norririx.hx.adapter.ContactAdapter;

public class Sidebar extends View {
    private TextView header;
    private ListView mListView;

    public void setListView(ListView mListView) {
        this.mListView = mListView;
    }

    private String[] sections;
    /**
     * The height of one entry slot in pixels. It is set only in onDraw, so touch mapping uses the
     * value from the last draw.
     */
    private float height;
    private Paint paint;

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private Context context;

    private void init() {
        sections = new String[]{context.getString(R.string.search_new), "#", "A", "B", "C", "D",
                "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
                "W", "X", "Y", "Z"};
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xff444444);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DensityUtil.sp2px(context, 10));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int xPos = getWidth() / 2;

        // Both operands are ints, so this divides before converting to float. A 560px view with 28
        // entries gives 20, and so does a 570px view, which leaves the 10px remainder empty at the
        // bottom.
        height = getHeight() / sections.length;
        for (int i = sections.length - 1; i > -1; i--) {
            // The text baseline sits at the bottom of each slot, so entry i is drawn between
            // height*i and height*(i+1).
            canvas.drawText(sections[i], xPos, height * (i + 1), paint);
        }

    }

    /**
     * Maps a y to an entry index by slot height and clamps it, so a drag above or below the view
     * picks the first or last entry. With height 20, y=45 gives index 2, which is "A".
     */
    private int sectionForPoint(float y) {
        int section = (int) (y / height);
        if (section < 0) {
            section = 0;
        }
        if (section > sections.length - 1) {
            section = sections.length - 1;
        }
        return section;
    }

    /**
     * Shows the touched entry in the header, then scrolls the list to the adapter section whose
     * label equals it. If no label matches, the list does not move.
     */
    private void setHeaderTextAndscroll(MotionEvent event) {
        if (mListView != null) {
            String key = sections[sectionForPoint(event.getY())];
            header.setText(key);
            ContactAdapter adapter = (ContactAdapter) mListView.getAdapter();
            // This local array holds the adapter's section labels and hides the field of the same
            // name that the key lookup above read from.
            String[] sections = (String[]) adapter.getSections();
            // Any exception thrown while matching or scrolling is logged, and the list stays where
            // it was.
            try {
                for (int i = sections.length - 1; i > -1; i--) {
                    if (sections[i].equals(key)) {
                        mListView.setSelection(adapter.getPositionForSection(i));
                        break;
                    }
                }

            } catch (Exception e) {
                Log.e("setHeaderTextAndscroll", e.getMessage());
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The header is looked up by id in the parent view on the first press, then cached
                // for later touches.
                if (header == null) {
                    header = (TextView) ((View) this.getParent())
                            .findViewById(R.id.floating_header);
                }
                setHeaderTextAndscroll(event);
                header.setVisibility(View.VISIBLE);
                setBackgroundResource(R.drawable.sidebar_background_pressed);
                return true;
            case MotionEvent.ACTION_UP:
                header.setVisibility(View.INVISIBLE);
                setBackgroundColor(Color.TRANSPARENT);
                return true;
            case MotionEvent.ACTION_MOVE:
                setHeaderTextAndscroll(event);
                return true;
            case MotionEvent.ACTION_CANCEL:
                header.setVisibility(View.INVISIBLE);
                setBackgroundColor(Color.TRANSPARENT);
                return true;
        }
        // Other actions go to View's default handling.
        return super.onTouchEvent(event);
    }
}
