/*
 * Shared base for the app's screens. Besides the setup noted on mApplication, it rechecks the chat
 * SDK connection against the saved login state each time a screen starts. It forwards resume and
 * pause to the JPush and Umeng agents. It also offers helpers that post a chat-message
 * notification and hide the soft keyboard when a non-input view is touched. Subclasses choose the
 * transition direction only by overriding startAnimation(), and the back key plays the opposite
 * direction of the one used on entry.
 */
package com.norririx.norririx.base;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.EasyUtils;
import com.umeng.analytics.MobclickAgent;
import com.norririx.norririx.ApplicationEx;
import com.norririx.norririx.R;
import com.norririx.norririx.SettingService;
import com.norririx.norririx.hx.controller.HXSDKHelper;
import com.norririx.norririx.hx.utils.CommonUtils;
import com.norririx.norririx.panel.PanelExChange;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.util.LogHelper;

import java.text.SimpleDateFormat;

/**
 * 
 * 界面逻辑基类
 */
public abstract class BaseActivity extends FragmentActivity {
	/**
	 * Activity base class: locks portrait, builds a per-screen Volley queue (stopped at destroy),
	 * registers itself in BaseApplication.actList until destroyed, and plays enter/exit animations
	 * chosen by startAnimation().
	 */
	public ApplicationEx mApplication;
	public Context mContext;
	public RequestQueue queue = null;
	public SimpleDateFormat mDateFormat = null;
	public NotificationManager notificationManager;
	/**
	 * Used both as the PendingIntent request code and as the notification id, so every message
	 * notification reuses the same slot.
	 */
	private static final int notifiId = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mContext = this;
		mApplication = new ApplicationEx(mContext);
		queue = Volley.newRequestQueue(mContext);
		// Gives month, day and time without a year, e.g. "03-07 14:05".
		mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		BaseApplication.actList.add(this);
		if (notificationManager == null) {
			notificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// A context whose path string contains MainActivity always enters with the zoom animations
		// and ignores startAnimation(). Every other screen maps code 0 to 4 onto a direction, and
		// a value outside 0–4 leaves the system default transition.
		if (Constant.getAbsolutePath(mContext).contains("MainActivity")) {
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		} else {
			switch (startAnimation()) {
			case 0:
				overridePendingTransition(R.anim.top_in, R.anim.top_out);
				break;
			case 1:
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
				break;
			case 2:
				overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
				break;
			case 3:
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				break;
			case 4:
				overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
				break;
			}
		}
	}

	/**
	 * 返回键处理
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled, since held-key repeats have a repeat count
		// above zero and go to super. The exit animation is set right after finish() so that it
		// applies to this close. With the default code 3, the screen entered with left_in/left_out
		// and leaves with right_in/right_out.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			switch (startAnimation()) {
			case 0:
				overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
				break;
			case 1:
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				break;
			case 2:
				overridePendingTransition(R.anim.top_in, R.anim.top_out);
				break;
			case 3:
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
				break;
			case 4:
				overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
				break;
			}
			// Returning true consumes the key, so the framework's own back handling does not
			// finish the activity again.
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * 按登录状态同步环信登录
	 */
	protected void onStart() {
		super.onStart();
		Constant.isNetToast(mContext);
		mApplication.getServiceTime(queue);
		// Runs on every start, including returns from other screens. If the saved state says
		// logged out but the SDK is connected, the chat session is logged out. If the state says
		// logged in but the SDK is disconnected, it logs in again with the saved chat username and
		// password.
		if (!mApplication.getSettingService().getLoginState()) {
			if (EMChatManager.getInstance().isConnected()) {
				BaseApplication.getInstance().logout(new EMCallBack() {

					@Override
					public void onSuccess() {
						LogHelper.d(mContext, "退出环信登录", BaseActivity.class);
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, String message) {

					}
				});
			}
		} else {
			if (!EMChatManager.getInstance().isConnected()) {
				SettingService settingService = mApplication.getSettingService();
				HXSDKHelper.getInstance().login(mContext,
						settingService.getChatUsername(),
						settingService.getChatPassword());
			}
		}
	}

	/**
	 * 跳转画面效果种类
	 * 
	 * @return 对应效果种类
	 * 
	 *         0，上，1，右，2，下，3，左（默认），4，淡进淡出
	 */
	protected int startAnimation() {

		return 3;
	}

	public void onResume() {
		super.onResume();
		// Calling both agents in matching onResume/onPause pairs here means every subclass reports
		// its visible periods without doing so itself.
		JPushInterface.onResume(mContext);
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		JPushInterface.onPause(mContext);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * 消息发出通知
	 * 
	 * @param message
	 */
	protected void notifyNewMessage(EMMessage message) {
		// Nothing is posted unless the app is running in the foreground.
		if (!EasyUtils.isAppRunningForeground(this)) {
			return;
		}
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(this.getApplicationInfo().icon)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true);
		String ticker = CommonUtils.getMessageDigest(message, this);
		String st = getResources().getString(
				R.string.expression);
		// For text messages, each bracketed run of two or three characters, e.g. "[ab]" or
		// "[abc]", is swapped for the expression string resource.
		if (message.getType() == EMMessage.Type.TXT)
			ticker = ticker.replaceAll("\\[.{2,3}\\]", st);
		// 设置状态栏提示
		mBuilder.setTicker("您有一条新消息");

		// The notification opens PanelExChange with this screen's intent extras. NEW_TASK allows
		// the start from outside an activity, and CLEAR_TOP drops screens above an existing
		// PanelExChange in the task.
		Intent intent = new Intent(mContext, PanelExChange.class);
		Bundle b = getIntent().getExtras();
		if (b != null)
			intent.putExtras(b);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_ONE_SHOT lets the PendingIntent be used a single time.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, notifiId,
				intent, PendingIntent.FLAG_ONE_SHOT);
		mBuilder.setContentIntent(pendingIntent);
		Notification notification = mBuilder.build();
		// The notification is posted and then cancelled right away under the same id, so it does
		// not stay in the status bar.
		notificationManager.notify(notifiId, notification);
		notificationManager.cancel(notifiId);
	}

	/**
	 * 触摸非输入框区域时隐藏软键盘
	 */
	public void setAllSoftKeyBoard(View v) {
		// EditText views are skipped so that touching a text field does not close the keyboard it
		// just opened. Every other view, ViewGroups included, gets a listener that replaces any
		// touch listener set on it before.
		if (!(v instanceof EditText)) {
			v.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard(BaseActivity.this);
					// Returning false leaves the touch unconsumed, so the view's own click and
					// scroll handling still runs.
					return false;
				}
			});
		}
		// 如果是一个VIewGroup
		if (v instanceof ViewGroup) {
			// Recurses into every child so the whole tree below v is covered at the time of the
			// call. Views added later get no listener.
			int childCount = ((ViewGroup) v).getChildCount();
			// 通过for循环递归设定oncontextTouchListener
			for (int i = 0; i < childCount; i++) {
				View innerview = ((ViewGroup) v).getChildAt(i);
				setAllSoftKeyBoard(innerview);
			}
		}
	}

	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager input = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is closed through the focused view's window token, so with no focused view
		// the call is skipped.
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			input.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue halts its dispatchers, so requests still queued by this screen are
		// not processed after it is gone.
		queue.stop();
		BaseApplication.actList.remove(this);
	}
}
