package com.norririx.norririx.hx.utils;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.norririx.norririx.R;

/**
 * Chat helpers.
 */
public class CommonUtils {

	/**
	 * One-line summary of a message: its text, or a bracketed word for a picture or voice message.
	 */
	public static String getMessageDigest(EMMessage message, Context context) {
		switch (message.getType()) {
		case TXT:
			return ((TextMessageBody) message.getBody()).getMessage();
		case IMAGE:
			return context.getString(R.string.chat_digest_picture);
		case VOICE:
			return context.getString(R.string.chat_digest_voice);
		default:
			return "";
		}
	}
}
