/*
 * Screen base with a shared title bar. onCreate inflates a fixed layout, puts the subclass's
 * getMainView() into the body area, and sets up the left, centre and right title slots from the
 * int codes and listeners the subclass returns. It also wraps the context for Calligraphy fonts
 * and removes itself through ActivityUtils on finish. It shows a short success or error HUD that a
 * Handler dismisses after one second, and onDestroy clears the Handler and dialog so nothing fires
 * after the screen is gone.
 */
package com.norririx.norririx.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norririx.norririx.R;
import com.norririx.norririx.util.ActivityUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * 
 * 普通标题界面基类
 */
public abstract class BaseSimpleActivity extends BaseActivity {
	public View main_fuzzy;
	public RelativeLayout title_left_relativelayout;
	public RelativeLayout title_center_relativelayout;
	public RelativeLayout title_right_relativelayout;
	public TextView title_center_textView;
	public ImageView title_center_imageView;
	public TextView title_left_textView;
	public ImageButton title_left_imageButton;
	public ImageView title_left_imageView;
	protected TextView title_right_textView;
	public ImageButton title_right_imageButton;
	public ImageView title_right_imageView;
	public LinearLayout main_linearLayout_view;
	public View title_line;
	public LinearLayout main_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs first because it sets mContext, which showDialog checks, along with
		// the queue and the date format.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_simple_activity_layout);

		/*** 各个组件的名字 ***/
		main_fuzzy = findViewById(R.id.main_fuzzy);
		title_line = findViewById(R.id.title_line);
		title_left_relativelayout = (RelativeLayout) findViewById(R.id.title_left_relativelayout);
		title_center_relativelayout = (RelativeLayout) findViewById(R.id.title_center_relativelayout);
		title_right_relativelayout = (RelativeLayout) findViewById(R.id.title_right_relativelayout);
		title_center_textView = (TextView) findViewById(R.id.title_center_textView);
		title_center_imageView = (ImageView) findViewById(R.id.title_center_imageView);
		title_left_textView = (TextView) findViewById(R.id.title_left_textView);
		title_left_imageButton = (ImageButton) findViewById(R.id.title_left_imageButton);
		title_left_imageView = (ImageView) findViewById(R.id.title_left_imageView);
		title_right_textView = (TextView) findViewById(R.id.title_right_textView);
		title_right_imageButton = (ImageButton) findViewById(R.id.title_right_imageButton);
		title_right_imageView = (ImageView) findViewById(R.id.title_right_imageView);
		main_linearLayout_view = (LinearLayout) findViewById(R.id.main_view_layout);
		main_title = (LinearLayout) findViewById(R.id.main_title);
		// getMainView() is called only after every title view is bound, so a subclass may use
		// those fields there. The returned view is stretched to fill the body container.
		View view = getMainView();
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		main_linearLayout_view.addView(view);

		/** 标题设定 **/
		int titleID = setTitleCenterTextViewText();
		// Codes 0, 1 and 2 are flags rather than resource ids, so only other values are set as
		// text. setTitleCenterTextViewText() is called three times in this method.
		if (titleID != 0 && titleID != 1 && titleID != 2) {
			title_center_textView.setText(setTitleCenterTextViewText());
		}

		View.OnClickListener leftIC = setLeftOnClickListener();
		View.OnClickListener rightIC = setRightOnClickListener();
		// A null listener leaves that slot without a click handler.
		if (leftIC != null) {
			title_left_relativelayout.setOnClickListener(leftIC);
		}

		if (rightIC != null) {
			title_right_relativelayout.setOnClickListener(rightIC);
		}
		invisibleTitleView(title_center_relativelayout, title_center_textView,
				title_center_imageView, setTitleCenterTextViewText());
		invisibleTitleView(title_left_relativelayout, title_left_textView,
				title_left_imageButton, setTitleLeftImageButtonImageSource());
		invisibleTitleView(title_right_relativelayout, title_right_textView,
				title_right_imageButton, setTitleRightImageButtonImageSource());
	}

	/****** title隐藏 **********/
	public void invisibleTitleView(View rl, View tv, View imageView, int n) {
		// Code 0 hides the whole slot but keeps its space. Code 1 removes only the text and image,
		// leaving the slot and its click area. Code 2 leaves the slot as laid out, and any other
		// value is treated as a resource id.
		if (n == 0) {
			rl.setVisibility(View.INVISIBLE);
		} else if (n == 1) {
			tv.setVisibility(View.GONE);
			imageView.setVisibility(View.GONE);
		} else if (n == 2) {

		} else {
			// The id is first tried as a drawable for the image view. If getDrawable throws
			// NotFoundException, n is set on the text view as a string resource instead.
			try {
				((ImageView) imageView).setImageDrawable(getResources()
						.getDrawable(n));
			} catch (Resources.NotFoundException e) {
				((TextView) tv).setText(n);
			}
		}
	}

	/** 其中显示对话框的变量 */
	private Dialog cardDLG;
	/**
	 * Handles the delayed message 0 from showDialog: it drops any other pending 0 messages and
	 * closes the current dialog.
	 */
	private Handler mDisMissHandler = new Handler() {
		public void handleMessage(Message msg) {
			mDisMissHandler.removeMessages(0);
			closeDialog();
		};
	};

	/**
	 * 字体设定
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets Calligraphy apply its configured fonts to views inflated
		// in this activity.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	/**
	 * 销毁数据
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending dismiss messages are cleared and a showing dialog is dismissed, so neither
		// outlives the window.
		mDisMissHandler.removeCallbacksAndMessages(null);
		if (cardDLG != null && cardDLG.isShowing()) {
			cardDLG.dismiss();
		}
		cardDLG = null;
	}

	/**
	 * 关闭画面
	 */
	@Override
	public void finish() {
		super.finish();
		// Runs on every finish, including the back-key path in BaseActivity.onKeyDown.
		ActivityUtils.closeActivity(BaseSimpleActivity.this);
	}

	/**
	 * Shows a success or error HUD for one second; a call made while an earlier one is shown
	 * closes the earlier dialog first.
	 */
	public void showDialog(String msg, boolean isSuccess) {
		// mContext is set in BaseActivity.onCreate, so a call made before that returns without
		// showing anything.
		if (mContext == null) {
			return;
		}
		LayoutInflater mI = LayoutInflater.from(mContext);
		View v = mI.inflate(R.layout.dialog, null);
		ImageView imageView = (ImageView) v.findViewById(R.id.dialog_state);
		imageView.setImageDrawable(mContext.getResources().getDrawable(
				isSuccess ? R.drawable.hud_success : R.drawable.hud_error));
		TextView textV = (TextView) v.findViewById(R.id.dialog_text);
		textV.setText(msg);
		if (mContext != null) {
			closeDialog();
			cardDLG = new AlertDialog.Builder(mContext).create();
			// The content view is set after show() because AlertDialog installs its own layout
			// when first shown, which would replace a view set earlier.
			cardDLG.show();
			cardDLG.getWindow().setContentView(v);
			cardDLG.getWindow().setBackgroundDrawableResource(R.color.dialog_black_background);
			// After 1000 ms, message 0 reaches mDisMissHandler, which closes the dialog.
			mDisMissHandler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	public void closeDialog() {
		// The dialog is dismissed but cardDLG is not cleared, so the field keeps the last dialog
		// until onDestroy sets it to null.
		if (cardDLG != null) {
			cardDLG.dismiss();
		}
	}

	/**
	 * 标题中央TextView的显示字符串
	 */
	public abstract int setTitleCenterTextViewText();

	/**
	 * 标题左侧ImageButton的显示图片
	 */
	public abstract int setTitleLeftImageButtonImageSource();

	/**
	 * 标题右侧ImageButton的显示图片
	 */
	public abstract int setTitleRightImageButtonImageSource();

	/**
	 * 标题左侧ImageButton点击事件
	 */
	public abstract View.OnClickListener setLeftOnClickListener();

	/**
	 * 标题右侧ImageButton点击事件
	 */
	public abstract View.OnClickListener setRightOnClickListener();

	/**
	 * 主界面容器Loyout
	 */
	public abstract View getMainView();
}
