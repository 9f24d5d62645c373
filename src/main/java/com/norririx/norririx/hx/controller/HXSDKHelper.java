package com.norririx.norririx.hx.controller;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.norririx.norririx.base.BaseApplication;
import com.norririx.norririx.util.LogHelper;

/**
 * Base of the app's chat (Easemob) helper. The one instance is the BaseApplication.hxSDKHelper
 * subclass object; getInstance() returns it. Keeps the chat user and password of the current
 * chat login.
 */
public abstract class HXSDKHelper {

	protected String hxId = null;
	protected String password = null;

	public static HXSDKHelper getInstance() {
		return BaseApplication.hxSDKHelper;
	}

	/**
	 * Sets up the chat SDK; called once from BaseApplication.onCreate.
	 */
	public synchronized void onInit(Context context) {
		EMChat.getInstance().init(context);
	}

	/**
	 * Logs in to the chat server with the chat account the app server gave at app login; on
	 * success the account is kept as the HX id and password.
	 */
	public void login(final Context context, final String chatUser, final String chatPwd) {
		EMChatManager.getInstance().login(chatUser, chatPwd, new EMCallBack() {

			@Override
			public void onSuccess() {
				setHXId(chatUser);
				setPassword(chatPwd);
				LogHelper.d(context, "登录环信成功", HXSDKHelper.class);
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				LogHelper.d(context, "登录环信失败: " + code + " " + message, HXSDKHelper.class);
			}
		});
	}

	/**
	 * Logs out of the chat server and forgets the password.
	 */
	public void logout(EMCallBack callback) {
		setPassword(null);
		EMChatManager.getInstance().logout(callback);
	}

	public String getHXId() {
		return hxId;
	}

	public void setHXId(String hxId) {
		this.hxId = hxId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
