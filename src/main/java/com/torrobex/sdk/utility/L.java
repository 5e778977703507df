package com.torrobex.sdk.utility;

import android.util.Log;

/**
 * The SDK's logger: each call formats its arguments and logs the text under one tag.
 */
public class L {
	
	private static final String TAG = "I2WSDK";
	
	public static void e(String format, Object... args) {
		Log.e(TAG, String.format(format, args));
	}
	
	public static void d(String format, Object... args) {
		Log.d(TAG, String.format(format, args));
	}
}
