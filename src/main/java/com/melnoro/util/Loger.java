/*
 * Thin wrapper over android.util.Log that drops every message while the static debug flag is
 * false; the flag starts true and is shared by all callers. The overloads that take a methodName
 * prefix it to the message, so i("Tag", "load", "ok") logs "load: ok" under the tag "Tag".
 */
package com.melnoro.util;

import android.util.Log;

/****
 * 打印日志
 */
public class Loger {
	private static boolean debug = true;

	public static void i(String TAG, String methodName, String log) {
		if (debug) {
			Log.i(TAG, methodName + ": " + log);
		}
	}

	public static void i(String TAG, String log) {
		if (debug) {
			Log.i(TAG, log);
		}
	}

	public static void e(String TAG, String methodName, String log) {
		if (debug) {
			Log.e(TAG, methodName + ": " + log);
		}
	}

	public static void e(String TAG, String log) {
		if (debug) {
			Log.e(TAG, log);
		}
	}

	public static void e(String TAG, String methodName, String log, Throwable tr) {
		if (debug) {
			Log.e(TAG, methodName + ": " + log, tr);
		}
	}

	public static void e(String TAG, String log, Throwable tr) {
		if (debug) {
			Log.e(TAG, log, tr);
		}
	}

	public static void d(String TAG, String methodName, String log) {
		if (debug) {
			Log.d(TAG, methodName + ": " + log);
		}
	}

	public static void d(String TAG, String log) {
		if (debug) {
			Log.d(TAG, log);
		}
	}

	public static boolean isDebug() {
		return debug;
	}

	/**
	 * Changing the flag here affects every logging method at once, in every caller.
	 */
	public static void setDebug(boolean debug) {
		Loger.debug = debug;
	}

}
