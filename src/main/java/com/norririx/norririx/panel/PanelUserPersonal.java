/*
 * Shows the signed-in user's mobile number and sends the nickname, address and password rows to
 * one edit screen, each with a differently keyed int extra. The logout button disables itself,
 * shows a pending label and calls the reset-login endpoint through Volley. On a zero code the
 * stored login state, identity, token and order counters are cleared, the chat connection is
 * logged out if it is up, and the user is taken to the home screen. On a non-zero code or a
 * network error the button is restored so logout can be tried again.
 */
package com.norririx.norririx.panel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.base.BaseApplication;
import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.net.NetReqManager;
import com.norririx.norririx.util.LogHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @category 我的——>个人设置
 */
public class PanelUserPersonal extends BaseSimpleActivity implements
		OnClickListener {

	private TextView mTvMobil;
	private Button mBtnLogout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		init();
	}

	/**
	 * @Description 初始化数据
	 * @return void
	 */
	private void init() {
		// The number comes from the application's cached user info, not from a request.
		mTvMobil.setText(mApplication.getUserInfo().getMobile());
	}

	private void initView() {
		mTvMobil = (TextView) findViewById(R.id.setting_tv_phone);
		mBtnLogout = (Button) findViewById(R.id.setting_btn_exitlogin);
		findViewById(R.id.setting_rl_nickname).setOnClickListener(this);
		findViewById(R.id.setting_rl_address).setOnClickListener(this);
		findViewById(R.id.setting_rl_revisepassword).setOnClickListener(this);
		mBtnLogout.setOnClickListener(this);
	}

	@Override
	public View getMainView() {
		return View.inflate(this, R.layout.panel_user_personal, null);
	}

	@Override
	public int setTitleLeftImageButtonImageSource() {
		return R.drawable.nav_back;
	}

	@Override
	public int setTitleRightImageButtonImageSource() {
		return 0;
	}

	@Override
	public int setTitleCenterTextViewText() {
		return R.string.user_setting;
	}

	@Override
	public OnClickListener setLeftOnClickListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Plays the right_in/right_out transition after finishing, for the back
				// navigation.
				PanelUserPersonal.this.overridePendingTransition(
						R.anim.right_in, R.anim.right_out);

			}
		};
	}

	@Override
	public OnClickListener setRightOnClickListener() {
		return null;
	}

	/**
	 * @Description 重置登录
	 * @return void
	 */
	private void resetLogin() {
		String url = GlobalParams.RESET_LOGIN_URL;
		// The map is sent empty; this screen adds no form fields of its own.
		final Map<String, String> params = new HashMap<String, String>();
		Listener<JSONObject> listener = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					try {
						JSONObject object = new JSONObject(response.toString());
						// Only the code field is read; errdesc is ignored, and every non-zero code
						// gets the same network message.
						int code = object.getInt("code");
						if (code == 0) {
							mApplication.getSettingService().setLoginState(
									false);
							mApplication.getSettingService().setUserID(null);
							mApplication.getSettingService().setMobile(null);
							mApplication.getSettingService()
									.setNickName(null);
							mApplication.getSettingService().setAvatar(null);
							mApplication.getSettingService().setToken(null);
							mApplication.getSettingService().setOrderNoPay(0);
							mApplication.getSettingService().setOrderNogoods(0);
							mApplication.getSettingService().setOrderReceiptGoods(0);
							mApplication.getSettingService().setOrderRefund(0);
							// The chat logout runs only while connected; its error and progress
							// callbacks are empty, and success only writes a log line.
							if (EMChatManager.getInstance().isConnected()) {// 已经登录了环信账号  需要退出
								BaseApplication.getInstance().logout(new EMCallBack(){

									@Override
									public void onError(int arg0, String arg1) {
										
									}

									@Override
									public void onProgress(int arg0, String arg1) {
										
									}

									@Override
									public void onSuccess() {
										LogHelper.d(mContext, "退出环信登录", PanelUserPersonal.class);
									}});
							}
							Intent intent = new Intent(mContext,
									PanelHome.class);
							// Finishes this screen before starting the home screen, with the toast
							// shown in between.
							finish();
							Toast.makeText(mContext, "注销登录", Toast.LENGTH_SHORT)
									.show();
							startActivity(intent);
						} else {
							Toast.makeText(mContext, "请检查网络后重试！",
									Toast.LENGTH_SHORT).show();
							mBtnLogout.setClickable(true);
							mBtnLogout.setText("退出登录");
							mBtnLogout.setTextColor(getResources().getColor(
									R.color.text_white));
						}
					} catch (JSONException e) {
						// A reply that fails to parse is only logged.
						e.printStackTrace();
					}
				}
			}
		};

		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Restores the clickability, label and colour changed in onClick so the user can
				// try again.
				mBtnLogout.setClickable(true);
				mBtnLogout.setText("退出登录");
				mBtnLogout.setTextColor(getResources().getColor(
						R.color.text_white));
			}
		};

		Request<JSONObject> jsonObjectRequest = new NetReqManager(mContext, url,
				listener, errorListener, params);

		queue.add(jsonObjectRequest);
	}

	@Override
	public void onClick(View v) {
		// Row clicks only fill intent and bundle, and the activity is started after the switch;
		// logout leaves intent null, so nothing is started for it.
		Intent intent = null;
		Bundle bundle = null;
		switch (v.getId()) {
		case R.id.setting_rl_nickname:
			intent = new Intent(mContext, PanelUserPersonalModify.class);
			bundle = new Bundle();
			// Each row uses a different key: nickname maps to 0, address to 1 and revisepassword
			// to 2.
			bundle.putInt("nickname", 0);
			break;
		case R.id.setting_rl_address:
			intent = new Intent(mContext, PanelUserPersonalModify.class);
			bundle = new Bundle();
			bundle.putInt("address", 1);
			break;
		case R.id.setting_rl_revisepassword:
			intent = new Intent(mContext, PanelUserPersonalModify.class);
			bundle = new Bundle();
			bundle.putInt("revisepassword", 2);
			break;
		case R.id.setting_btn_exitlogin:
			// Disabling the button first keeps repeated taps from sending more logout requests
			// while one is pending.
			mBtnLogout.setClickable(false);
			mBtnLogout.setText("正在注销");
			mBtnLogout.setTextColor(getResources().getColor(
					R.color.app_grey_text));
			resetLogin();
			break;
		}
		if (intent != null) {
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			startActivity(intent);
		}

	}
}
