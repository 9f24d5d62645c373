package com.norririx.norririx.util;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Debug log helper over android.util.Log. The Context may be null; extra arguments (usually the
 * calling class) are put in front of the message.
 */
public class LogHelper {

	private static final String TAG = "Norririx";

	public static void d(Context context, String msg, Object... args) {
		Log.d(TAG, text(msg, args));
	}

	public static void i(Context context, String msg, Object... args) {
		Log.i(TAG, text(msg, args));
	}

	/**
	 * Logs a JSON text indented; text that is not JSON is logged as it is.
	 */
	public static void json(Context context, String json) {
		String msg = json;
		try {
			// A leading [ means an array; anything else is tried as an object. Null skips both and
			// logs "null".
			if (json != null && json.trim().startsWith("[")) {
				msg = new JSONArray(json).toString(2);
			} else if (json != null) {
				msg = new JSONObject(json).toString(2);
			}
		} catch (JSONException e) {
			msg = json;
		}
		Log.d(TAG, String.valueOf(msg));
	}

	private static String text(String msg, Object[] args) {
		StringBuilder sb = new StringBuilder();
		if (args != null) {
			for (Object arg : args) {
				// A Class argument shows as its simple name, e.g. "[PanelHome] loaded".
				sb.append('[').append(arg instanceof Class ? ((Class<?>) arg).getSimpleName() : String.valueOf(arg))
						.append("] ");
			}
		}
		return sb.append(msg).toString();
	}
}
