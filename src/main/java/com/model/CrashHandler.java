/*
 * A single shared handler, installed by init as the default uncaught-exception handler. It logs
 * each uncaught throwable with its thread name, then passes it on to the handler that was the
 * default before.
 */
package com.model;

import android.content.Context;
import android.util.Log;

/** Logs uncaught exceptions before the default handler ends the process. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler mDefault;

	public static synchronized CrashHandler getInstance() {
		if (instance == null)
			instance = new CrashHandler();
		return instance;
	}

	public void init(Context context) {
		// Stops a repeated init from recording this handler as its own predecessor, which would
		// make it call itself forever.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefault = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		Log.e("CrashHandler", "uncaught in " + t.getName(), e);
		if (mDefault != null)
			mDefault.uncaughtException(t, e);
	}
}
