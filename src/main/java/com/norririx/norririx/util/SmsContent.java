package com.norririx.norririx.util;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS store; on a change it reads the newest inbox message and puts its first run of
 * 4 to 6 digits (the verification code) into the given EditText.
 */
public class SmsContent extends ContentObserver {

	/**
	 * The lookarounds stop a match inside a longer number: in "ref 1234567, code 4821" the seven
	 * digits are skipped and 4821 is taken.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

	private final Activity mActivity;
	private final EditText mEditText;

	public SmsContent(Activity activity, Handler handler, EditText editText) {
		super(handler);
		mActivity = activity;
		mEditText = editText;
	}

	@Override
	public void onChange(boolean selfChange) {
		// setText needs the UI thread, so the Handler given to the constructor should run on it.
		super.onChange(selfChange);
		// Newest first, so moveToFirst reads only the latest inbox message.
		Cursor cursor = mActivity.getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "body" }, null, null, "date desc");
		// The provider may be missing or refuse the query; then there is nothing to read.
		if (cursor == null) {
			return;
		}
		try {
			if (cursor.moveToFirst()) {
				String body = cursor.getString(cursor.getColumnIndex("body"));
				if (body != null) {
					Matcher matcher = CODE.matcher(body);
					if (matcher.find()) {
						mEditText.setText(matcher.group());
					}
				}
			}
		} finally {
			cursor.close();
		}
	}
}
