/*
 * Provides a screen of extra chat actions, built from the activity_chat_more_action layout that
 * getMainView gives to the base class. onCreate finds the blank area, the title bar and two text
 * entries in that layout and registers the activity itself as the click listener for all four, so
 * onClick dispatches on the clicked view's id. Tapping the blank area or the title bar leaves the
 * screen through onBackPressed. The two text entries only log the demandId or productId string
 * extra from the launching intent.
 */
package com.norririx.norririx.panel;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norririx.norririx.R;
import com.norririx.norririx.base.BaseSimpleActivity;

public class PanelChatMore extends BaseSimpleActivity implements View.OnClickListener {


    RelativeLayout blankRelativeLayout;
    RelativeLayout titleRelativeLayout;
    TextView textGoDemand;
    TextView textGoProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The lookups below run after super.onCreate, and the ids they use are expected in the
        // layout returned by getMainView.
        super.onCreate(savedInstanceState);

        blankRelativeLayout = (RelativeLayout) this.findViewById(R.id.blank);
        titleRelativeLayout = (RelativeLayout) this.findViewById(R.id.titleBar);

        // Clicks on the blank area and on the title bar both reach onClick, which treats either
        // one as a back press.
        blankRelativeLayout.setOnClickListener(this);
        titleRelativeLayout.setOnClickListener(this);

        textGoDemand = (TextView) this.findViewById(R.id.textGoDemand);
        textGoProduct = (TextView) this.findViewById(R.id.textGoProduct);

        textGoProduct.setOnClickListener(this);

        textGoDemand.setOnClickListener(this);
    }

    @Override
    public View getMainView() {
        View view = View.inflate(mContext, R.layout.activity_chat_more_action, null);
        return view;
    }

    /**
     * Returning 0 here and from the other two title setters supplies no title images or text, and
     * both title listeners are null, so the base class has nothing to show or handle in the title
     * bar.
     */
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chat_more_action, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Each case matches one of the four ids registered in onCreate, and any other id falls
        // through without doing anything.
        switch (v.getId()) {
            case R.id.titleBar:
                onBackPressed();
                break;
            case R.id.blank:
                onBackPressed();
                break;
            case R.id.textGoDemand:
                // getStringExtra returns null when the launching intent carries no demandId extra.
                Log.d("demandId", getIntent().getStringExtra("demandId"));
                break;
            case R.id.textGoProduct:

                Log.d("productId", getIntent().getStringExtra("productId"));
                break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
