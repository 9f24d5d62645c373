/*
 * Lets the user edit a text passed in the content extra and returns the edited text to the calling
 * activity as a result. onCreate fills the field from the extra when it is present and focuses it.
 * The right title button, shown as a text label, returns the text with result code RESET_CONTENT,
 * while the left button closes the screen without setting a result.
 */
package com.norririx.norririx.panel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.norririx.norririx.R;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.util.Constant;

public class PanelEditShowContent extends BaseSimpleActivity {

    /**
     * Result code sent with the edited text; closing through the left button sets no result, so
     * the caller receives RESULT_CANCELED.
     */
    private static final int RESET_CONTENT = 1;
    private EditText mEtContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String content = intent.getStringExtra("content");
        mEtContent = (EditText) findViewById(R.id.show_et_content);
        if (content != null)
            mEtContent.setText(content);
        Constant.focus(mEtContent, mContext);
    }

    @Override
    public View getMainView() {
        return View.inflate(mContext.getApplicationContext(), R.layout.panel_edit_show_content, null);
    }

    @Override
    public int setTitleLeftImageButtonImageSource() {
        return R.drawable.nav_close;
    }

    @Override
    public int setTitleRightImageButtonImageSource() {
        // Besides returning its value, this sets the right title text view to show a blue label
        // instead of an image.
        title_right_textView.setText("保存");
        title_right_textView.setTextColor(getResources().getColor(R.color.blue));
        return 2;
    }

    @Override
    public int setTitleCenterTextViewText() {
        return R.string.share_show;
    }

    @Override
    public View.OnClickListener setLeftOnClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        };
    }

    @Override
    public View.OnClickListener setRightOnClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // setResult delivers this intent's extras to the activity that started this one
                // for a result; the class named here plays no part in that delivery.
                Intent intent = new Intent(mContext, PanelHomeSendExhibitionShow.class);
                intent.putExtra("content", mEtContent.getText().toString());
                setResult(RESET_CONTENT, intent);
                finish();
            }
        };
    }
}
