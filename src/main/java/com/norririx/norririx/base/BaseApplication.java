/*
 * Application object that sets up image loading, crash handling and the chat SDK helper at process
 * start. It gives static access to the app context, its own instance and an unread message count
 * kept in memory. The chat account and contact accessors all forward to the static OddiHXHelper
 * held in hxSDKHelper.
 */
package com.norririx.norririx.base;

import android.app.Application;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.easemob.EMCallBack;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.norririx.norririx.DataStorageManager;
import com.norririx.norririx.hx.OddiHXHelper;
import com.norririx.norririx.hx.controller.HXSDKHelper;
import com.norririx.norririx.hx.domain.User;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.util.CrashHandler;

import java.util.ArrayList;
import java.util.Map;

public class BaseApplication extends Application {
	/**
	 * Activities are added in BaseActivity.onCreate and taken out in its onDestroy or by
	 * ActivityUtils.closeActivity.
	 */
	public static ArrayList<FragmentActivity> actList = new ArrayList<FragmentActivity>();
	public static Context mContext;
	private static BaseApplication instance;
	/**
	 * Held only in a static field, so it starts at 0 in every new process.
	 */
	private static int unreadMsgCount = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		Fresco.initialize(getApplicationContext());
		// getInstance() returns null until this line has run.
		instance = this;
		mContext = getApplicationContext();

		// The crash handler is installed only when Constant.isOnLine reports true, and setAddCount
		// below receives the opposite flag.
		if (Constant.isOnLine(mContext)) {
			CrashHandler.getInstance().init(getApplicationContext());
		}

		DataStorageManager.getInstance().setAddCount(!Constant.isOnLine(mContext));
		HXSDKHelper.getInstance().onInit(this);
	}

	public static Context getAppContext() {
		return mContext;
	}

	public static int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public static void setUnreadMsgCount(int unreadMsgCount) {
		BaseApplication.unreadMsgCount = unreadMsgCount;
	}

	/**
	 * Created when the class loads, so the delegating methods below can be called even before
	 * onCreate runs.
	 */
	public static OddiHXHelper hxSDKHelper = new OddiHXHelper();

	public Map<String, User> getContactList() {
		return hxSDKHelper.getContactList();
	}

	public void setContactList(Map<String, User> contactList) {
		hxSDKHelper.setContactList(contactList);
	}

	public String getUserName() {
		return hxSDKHelper.getHXId();
	}

	public String getPassword() {
		return hxSDKHelper.getPassword();
	}

	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	public void logout(EMCallBack callback) {
		hxSDKHelper.logout(callback);
	}

	public static BaseApplication getInstance() {
		return instance;
	}
}
