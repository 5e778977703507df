package com.torrobex.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the SDK's values in the app's SharedPreferences.
 */
public class I2WPrefManager {
	
	private static final String PREF_NAME = "I2WSDK";
	private static final String KEY_UUID = "uuid";
	
	private SharedPreferences mPref = null;
	
	public I2WPrefManager(Context context) {
		mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
	
	// null when no ID is kept yet
	public String getUUID() {
		return mPref.getString(KEY_UUID, null);
	}
	
	public void setUUID(String uuid) {
		mPref.edit().putString(KEY_UUID, uuid).commit();
	}
}
