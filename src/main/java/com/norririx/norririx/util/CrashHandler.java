package com.norririx.norririx.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Default uncaught-exception handler: logs the crash, writes it to files/crash/ and then hands the
 * exception on to the handler that was installed before (it never swallows the crash).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	/**
	 * Synchronized so two threads cannot each create an instance.
	 */
	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		// Used only to find the files folder; a crash before init is logged but not saved.
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init must not make this handler its own successor.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "crash in thread " + thread.getName(), ex);
		saveCrashInfo(thread, ex);
		if (mDefaultHandler != null) {
			// Handing the crash on lets the handler that was there before end the process. With no
			// such handler the crash is only logged and saved.
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Thread thread, Throwable ex) {
		if (mContext == null) {
			return;
		}
		// Locale.US keeps the digits ASCII in the file name. The name changes once a second, so
		// there is one file per second.
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
		File dir = new File(mContext.getFilesDir(), "crash");
		// If the folder cannot be made, opening the file throws and the failure is logged.
		dir.mkdirs();
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
			writer.println("thread: " + thread.getName());
			ex.printStackTrace(writer);
		} catch (IOException e) {
			Log.e(TAG, "cannot write crash file", e);
		} finally {
			if (writer != null) {
				// Closing in finally flushes what was written, even after an error.
				writer.close();
			}
		}
	}
}
