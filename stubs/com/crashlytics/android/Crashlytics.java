// Stand-in for the crash-report service (not the real library): nothing is sent anywhere.
// start() logs every uncaught exception with android.util.Log and hands it on to the handler
// that was set before.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {
	private static boolean started;

	/**
	 * The context is ignored here; the real library uses it to set itself up.
	 */
	public static synchronized void start(Context context) {
		if (started) {
			return;
		}
		started = true;
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				Log.e("Crashlytics", "Crash in thread " + thread.getName(), e);
				if (previous != null) {
					previous.uncaughtException(thread, e);
				}
			}
		});
	}
}
