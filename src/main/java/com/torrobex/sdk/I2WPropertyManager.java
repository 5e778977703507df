/*
 * Gathers device and app identifiers for the SDK: push and app keys from manifest meta-data,
 * telephony values, the Wi-Fi MAC, build strings and the Android ID. The meta-data and telephony
 * getters catch any exception, log it through L and return null. getUUID keeps a stable identifier
 * by first trying a file named uuid in an I2WSDK folder on external storage, creating it when
 * storage is writable. If that yields nothing, it uses a value held by an I2WPrefManager that is
 * created on first need and reused.
 */
package com.torrobex.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.torrobex.sdk.utility.L;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

public class I2WPropertyManager {
	
	/**
	 * Set once by the constructor and used for the package manager, system services and content
	 * resolver.
	 */
	private Context mContext = null;
	/**
	 * Stays null until getUUID first needs the preference fallback.
	 */
	private I2WPrefManager mPrefMgr = null;
	
	public I2WPropertyManager(Context context) {
		mContext = context;
	}
	
	// Make sure the i2w folder need to be read/write exist
	private boolean makeSureSDKRootExist() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			String strPath = Environment.getExternalStorageDirectory().getPath() + "/I2WSDK/";
			File path = new File(strPath);
			
			// mkdirs returns false when the folder already exists, so isDirectory covers that
			// case.
			return path.mkdirs() || path.isDirectory();
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// Read-only storage cannot create the folder, so it only confirms that it is already
			// there.
			String strPath = Environment.getExternalStorageDirectory().getPath() + "/I2WSDK/";
			return new File(strPath).isDirectory();
		}
		
		// Any other storage state sends getUUID straight to the preference fallback.
		return false;
	}
	
	private String genUUID() {
		// Removes the four hyphens of the 36-character form, leaving 32 hex characters.
		return UUID.randomUUID().toString().replaceAll("-", "");
	}
	
	// Remember to do makeSureSDKRootExist,
	// or the file cannot be created
	private String getOrCreateUUIDFile() {
		// A null result tells getUUID to fall back to preferences.
		String uuid = null;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			String strPath = Environment.getExternalStorageDirectory().getPath() + "/I2WSDK/uuid";
			File file = new File(strPath);
            // The first call writes a new id; later calls read it back, so the value stays the
            // same while the file remains.
            if (!file.exists()) {
                uuid = genUUID();
                try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
                    bw.write(uuid);
                } catch (IOException e) {
                	L.e("%s", e.toString());
                	// The id is discarded when it could not be stored, so an unsaved value is
                	// never returned.
                	uuid = null;
                }
            } else {
            	try (BufferedReader br  = new BufferedReader(new FileReader(file))) {
                	// Only the first line is read; an empty file gives null and triggers the
                	// fallback.
                	uuid = br.readLine();
                } catch (IOException e) {
                    L.d("%s", e.toString());
                }
            }
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			String strPath = Environment.getExternalStorageDirectory().getPath() + "/I2WSDK/uuid";
			File file = new File(strPath);
			
			// A missing file cannot be created on read-only storage, so uuid stays null.
			if (file.exists()) {
				try (BufferedReader br = new BufferedReader(new FileReader(file))) {
					uuid = br.readLine();
				} catch (IOException e) {
					L.d("%s", e.toString());
				}
			}
		}
		
		return uuid;
	}

	public String getPushID() {
		String value = null;
		String key = null;
		
		try {
			ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), 
					  PackageManager.GET_META_DATA);
			// Without any meta-data, ai.metaData is null and the resulting exception is caught,
			// returning null.
			key = ai.metaData.getString("I2WAPI_PID");
			if (key != null) {
				// the ID is the part after "ID_"
				int pos = key.indexOf("ID_");
				if (pos != -1) {
					value = key.substring(pos+3);
				}
			}
		} catch (Exception e) {
			L.e("Cannot find I2WAPI_PID : %s", e.toString());
		}
		return value;
	}
	
	public String getIMEI() {
		String imei = null;
		
		try {
			TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch(Exception e) {
			L.e("%s", e.toString());
		}
		
		return imei;
	}
	
	public String getAppID() {
		String appID = null;
		try {
			ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), 
					  PackageManager.GET_META_DATA);
			// Same lookup as getPushID, but the raw value is returned unchanged.
			appID = ai.metaData.getString("I2WAPI_KEY");
		} catch (Exception e) {
			L.e("Cannot find I2WAPI_KEY : %s", e.toString());
		}
		
		return appID;
	}
	
	public String getOperator() {
		String oper = null;
		
		try {
			TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
			oper = tm.getSimOperator();
		} catch(Exception e) {
			L.e("%s", e.toString());
		}
		
		return oper;
	}
	
	public String getUUID() {
		String uuid = null;
		
		// The external file is preferred; preferences are used only when it yields null.
		if (makeSureSDKRootExist()) {
			uuid = getOrCreateUUIDFile();
		}
		
		if (uuid == null) {
			if (mPrefMgr == null) {
				mPrefMgr = new I2WPrefManager(mContext);
			}
			
			uuid = mPrefMgr.getUUID();
			// When preferences are empty too, a fresh id is generated and saved there for later
			// calls.
			if (uuid == null) {
				uuid = genUUID();
				mPrefMgr.setUUID(uuid);
			}
		}

		return uuid;
	}
	
	public String getMAC() {
		String mac = null;
		
		//Beside manifest:
		//<uses-permission android:name="android.permission.ACCESS_WIFI_STATE" />
		WifiManager wm = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		// Null checks cover a missing Wi-Fi service or connection info; this getter has no catch.
		if (wm != null) {
			WifiInfo info = wm.getConnectionInfo();
			if (info != null) {
				mac = info.getMacAddress();
			}
		}
		
		return mac;
	}
	
	public String getOSVer() {
		return Build.VERSION.RELEASE;
	}
	
	public String getModel() {
		return Build.MODEL;
	}
	
	public String getManufacturer() {
		return Build.MANUFACTURER;
	}
	
	public String getAndroidID() {
		return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
