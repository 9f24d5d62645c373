/*
 * Runs a QQ sign-in through the Tencent SDK on the given activity and reads the SDK reply into a
 * token. It then sends the openid and access token to the app server's third-party login. A
 * success reply replaces the stored session fields and closes the activity; a failure at either
 * step shows a toast. The context must be an activity that is also a BaseActivity: login casts it
 * to open the SDK screen, and thirdLogin adds the request to its queue.
 */
package com.norririx.norririx.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.norririx.norririx.DataStorageManager;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.SettingService;
import com.norririx.norririx.base.BaseActivity;
import com.norririx.norririx.entity.qq.TencentQQToken;
import com.norririx.norririx.net.NetReqManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ login for the login screen: signs in through the QQ SDK, then logs in to the app server with
 * GlobalParams.THIRD_LOGIN (type "1" = QQ, openid, access_token) the way PanelLogin does it for
 * Weibo (type "2"), and closes the login screen on success.
 */
public class TencentQQHelper {

	private static final String APP_ID = "YOUR_QQ_APP_ID";

	private Context mContext;
	private Tencent mTencent;
	private ProgressDialog progressDialog;

	/**
	 * @param context the login screen (a BaseActivity)
	 */
	public TencentQQHelper(Context context) {
		this.mContext = context;
		this.mTencent = Tencent.createInstance(APP_ID, context.getApplicationContext());
	}

	public void login() {
		mTencent.login((Activity) mContext, "all", new IUiListener() {

			@Override
			public void onComplete(Object response) {
				TencentQQToken qqToken = new TencentQQToken();
				try {
					JSONObject json = (JSONObject) response;
					// All three fields are required; a reply missing any of them throws, shows the
					// failure toast and never contacts the server.
					qqToken.setOpenid(json.getString("openid"));
					qqToken.setAccess_token(json.getString("access_token"));
					qqToken.setExpires_in(json.getString("expires_in"));
				} catch (JSONException e) {
					// No progress dialog is shown yet at this point, so only the toast is needed.
					Toast.makeText(mContext, "登陆失败, 请重试", Toast.LENGTH_SHORT).show();
					return;
				}
				thirdLogin(qqToken);
			}

			@Override
			public void onError(UiError e) {
				Toast.makeText(mContext, "登陆失败, 请重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {

			}
		});
	}

	private void thirdLogin(TencentQQToken qqToken) {
		// The dialog is shown before the request is queued, and both the reply listener and the
		// error listener dismiss it.
		progressDialog = ProgressDialog.show(mContext, null, "正在登陆, 请稍后", false);
		Map<String, String> map = new HashMap<>();
		// "type" 1 marks this third-party login as QQ.
		map.put("type", "1");
		map.put("openid", qqToken.getOpenid());
		map.put("access_token", qqToken.getAccess_token());
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				progressDialog.dismiss();
				if (null != jsonObject) {
					try {
						JSONObject jsonObjectTemp = new JSONObject(jsonObject.toString());
						int code = jsonObjectTemp.getInt("code");
						// A missing code or errdesc throws a JSONException, which is only printed,
						// so the dialog is already gone but no toast appears.
						jsonObjectTemp.getString("errdesc");
						if (0 == code) {
							// Every result field is read before any setting is written, so one
							// missing field leaves the stored session untouched.
							JSONObject json = jsonObjectTemp.getJSONObject("result");
							String token = json.getString("token");
							String uId = json.getString("uid");
							String nickName = json.getString("nickname");
							String mobile = json.getString("mobile");
							String chatUsername = json.getString("chat_username");
							String chatPassword = json.getString("chat_password");
							String avatar = json.getString("avatar");
							SettingService settingService = SettingService.getInstance(mContext.getApplicationContext());
							// The old settings are cleared and the saved login password is set
							// empty, since this login used none, before the new session fields are
							// written.
							settingService.clearData();
							DataStorageManager.getInstance().setLoginPw("");
							settingService.setLoginState(true);
							settingService.setNickName(nickName);
							settingService.setMobile(mobile);
							settingService.setChatUsername(chatUsername);
							settingService.setChatPassword(chatPassword);
							settingService.setUserID(uId);
							settingService.setToken(token);
							settingService.setAvatar(avatar);
							Toast.makeText(mContext, "登陆成功", Toast.LENGTH_SHORT).show();
							((Activity) mContext).finish();
						} else {
							Toast.makeText(mContext, "登陆失败, 请重试", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Toast.makeText(mContext, "登陆失败, 请重试", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
			}
		};
		Request<JSONObject> request = new NetReqManager(mContext, GlobalParams.THIRD_LOGIN, listener, errorListener, map);
		((BaseActivity) mContext).queue.add(request);
	}
}
