/*
 * Splash screen shown at launch. onCreate starts loading the material list and express info
 * through DataStorageManager, and records the display size both in SettingService preferences and
 * in DataStorageManager. After 2000 ms it opens PanelHome when the stored load flag is true and
 * PanelIntro otherwise, then finishes. onDestroy drops a hand-off that is still pending.
 */
package com.norririx.norririx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.panel.PanelHome;
import com.norririx.norririx.panel.PanelIntro;

public class MainActivity extends BaseSimpleActivity
{
    /** Runs the delayed hand-off; cleared at destroy so a recreated splash hands off once. */
    private Handler mHandler = new Handler();

    //Called when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        DataStorageManager.getInstance().setMaterialList(queue, mContext);
        DataStorageManager.getInstance().setExpressInfo(queue, mContext);
        //屏幕宽度
        int width = getWindowManager().getDefaultDisplay().getWidth();
        //屏幕高度
        int height = getWindowManager().getDefaultDisplay().getHeight();
        //将屏幕宽度信息保存在SharedPreferences中
        SettingService.getInstance(mContext).setScreenWidth(width);
        //将屏幕高度信息保存在SharedPreferences中
        SettingService.getInstance(mContext).setScreenHeight(height);
        // Width and height are written twice: committed to preferences, which persist across
        // launches, and kept in the DataStorageManager singleton for reads within this process.
        DataStorageManager.getInstance().setScreenHeight(height);
        DataStorageManager.getInstance().setScreenWidth(width);
        //延时2s进入下一个界面
        mHandler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                // getLoadState defaults to false, so a fresh install lands on PanelIntro; once the
                // flag is stored as true, launches go straight to PanelHome.
                Intent intent = new Intent(mContext, mApplication.getSettingService().getLoadState() ? PanelHome.class : PanelIntro.class);
                startActivity(intent);
                // finish removes the splash from the back stack, so Back from the next screen does
                // not return here.
                finish();
            }
        }, 2000);

    }


    @Override
    protected void onStart()
    {
        super.onStart();

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Passing null removes every queued callback, so leaving before the 2 s are up cancels the
        // hand-off instead of starting a panel from a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 重写此函数为了 Main界面不能被  返回。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Both branches return false without calling super, so the base Activity key handling is
        // bypassed for every key, not only Back.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
        {
            return false;
        }
        return false;
    }

    @Override
    public View getMainView()
    {
        // The base title bar is hidden, and the title hooks below return 0 or null, supplying no
        // image, text or listener.
        this.main_title.setVisibility(View.GONE);
        return View.inflate(mContext, R.layout.activity_main, null);
    }

    @Override
    public int setTitleLeftImageButtonImageSource()
    {
        return 0;
    }

    @Override
    public int setTitleRightImageButtonImageSource()
    {
        return 0;
    }

    @Override
    public int setTitleCenterTextViewText()
    {
        return 0;
    }

    @Override
    public View.OnClickListener setLeftOnClickListener()
    {
        return null;
    }

    @Override
    public View.OnClickListener setRightOnClickListener()
    {
        return null;
    }


}
