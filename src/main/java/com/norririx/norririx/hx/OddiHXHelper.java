package com.norririx.norririx.hx;

import com.norririx.norririx.hx.controller.HXSDKHelper;
import com.norririx.norririx.hx.domain.User;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's chat helper (created as BaseApplication.hxSDKHelper); adds the contact list, keyed by
 * chat user name.
 */
public class OddiHXHelper extends HXSDKHelper {

	private Map<String, User> contactList = new HashMap<String, User>();

	public Map<String, User> getContactList() {
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}
}
