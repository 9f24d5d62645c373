/*
 * Shows a five-page swipeable intro with a row of indicator dots, one per page. Each layout is
 * inflated and added to the pager adapter along with a dot. The last page's button marks the intro
 * as done in settings and opens the home screen. A page change lights the new dot and dims the
 * previous one, and back must be pressed twice within 2.5 seconds to exit.
 */
package com.norririx.norririx.panel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.norririx.norririx.R;
import com.norririx.norririx.adapter.ViewPagerAdapter;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.util.Constant;

public class PanelIntro extends BaseSimpleActivity {

    private LinearLayout mLlPoint;
    private ViewPager mVpLoad;

    private ViewPagerAdapter mVpAdapter;

    /**
     * Page layouts in display order; the last one must contain intro_btn_comment, which the loop
     * wires up.
     */
    private int[] views = new int[]{
            R.layout.panel_intro,
            R.layout.panel_intro_1,
            R.layout.panel_intro_2,
            R.layout.panel_intro_3,
            R.layout.panel_intro_4};
    /**
     * Index of the currently lit dot; it starts at 0 to match the first dot lit after the loop.
     */
    private int lastPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVpLoad = (ViewPager) findViewById(R.id.intro_viewpager);
        mLlPoint = (LinearLayout) findViewById(R.id.intro_ll_point);
        mVpAdapter = new ViewPagerAdapter();
        mVpLoad.setAdapter(mVpAdapter);
        mLlPoint.removeAllViews();
        for (int i = 0; i < views.length; i++) {
            View view = View.inflate(mContext, views[i], null);
            if (i == views.length - 1) {
                view.findViewById(R.id.intro_btn_comment).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Records that the intro was completed; finishing removes the
                                // intro from the back stack, so back from home does not return
                                // here.
                                mApplication.getSettingService().setLoadState(true);
                                Intent intent = new Intent(mContext, PanelHome.class);
                                PanelIntro.this.finish();
                                startActivity(intent);
                            }
                        });
            }
            mVpAdapter.addItem(view);
            mLlPoint.addView(Constant.pointView(mContext, R.drawable.point_white_selecter));
        }
        mVpAdapter.notifyDataSetChanged();
        mLlPoint.getChildAt(0).setEnabled(true);
        mVpLoad.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // 把指定的位置高亮显示
                mLlPoint.getChildAt(position).setEnabled(true);
                mLlPoint.getChildAt(lastPosition).setEnabled(false);
                lastPosition = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    public View getMainView() {
        // The title bar is hidden here, so the title hooks below return 0 or null.
        main_title.setVisibility(View.GONE);
        return View.inflate(mContext, R.layout.panel_loading, null);
    }

    @Override
    public int setTitleLeftImageButtonImageSource() {
        return 0;
    }

    @Override
    public int setTitleRightImageButtonImageSource() {
        return 0;
    }

    @Override
    public int setTitleCenterTextViewText() {
        return 0;
    }

    @Override
    public View.OnClickListener setLeftOnClickListener() {
        return null;
    }

    @Override
    public View.OnClickListener setRightOnClickListener() {
        return null;
    }

    /**
     * Time of the last back press that showed the exit hint; at 0 the first press always shows it.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            // A second press within 2500 ms exits. For example, presses at t and t+1000 ms exit,
            // but t+3000 ms shows the hint again and resets the timer. The analytics agent is told
            // before System.exit ends the process.
            if ((System.currentTimeMillis() - exitTime) > 2500) {
                Toast.makeText(mContext, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                MobclickAgent.onKillProcess(mContext);
                System.exit(0);
            }
            return false;
        }
        return false;
    }

}
