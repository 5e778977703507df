/*
 * Robolectric tests of I2WPropertyManager, each run against the shadowed test application. They
 * cover app and push IDs read from manifest meta-data, and a per-install UUID kept on external
 * storage or in I2WPrefManager preferences depending on storage state. They also cover telephony,
 * Wi-Fi and build values injected through shadows. Tests change shared shadow state (meta-data,
 * storage state, the uuid file) before calling the manager.
 */
package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fenvinix.loa1_all.zhtw.normal.pro.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class I2WPropertyManagerTest {

	/**
	 * JUnit makes a new instance per test method, so each test gets its own manager over the same
	 * application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final I2WPropertyManager manager = new I2WPropertyManager(app);

	private ApplicationInfo appInfo() {
		// Returns the live ApplicationInfo held by the shadow package manager, so edits to its
		// metaData are seen by later manager calls.
		return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
	}

	private File uuidFile() {
		// The file the manager is expected to use at the external storage root.
		return new File(Environment.getExternalStorageDirectory(), "I2WSDK/uuid");
	}

	@Test
	public void appIdentifiersComeFromTheManifest() {
		assertEquals("YOUR_I2WAPI_KEY", manager.getAppID());
		assertEquals("YOUR_PUSH_ID", manager.getPushID());
	}

	@Test
	public void pushIDWithoutIDPrefixOrMissingMetaDataGivesNull() {
		// A push ID value lacking the expected prefix must be rejected as null rather than
		// returned as is.
		appInfo().metaData.putString("I2WAPI_PID", "APP_42");
		assertNull(manager.getPushID());

		// an app with no meta-data at all
		appInfo().metaData = null;
		assertNull(manager.getAppID());
		assertNull(manager.getPushID());
		// Only the first log entry is checked: the app-ID lookup logs an error, through L.e, whose
		// text includes the caught NullPointerException.
		ShadowLog.LogItem logged = ShadowLog.getLogsForTag("I2WSDK").get(0);
		assertEquals(Log.ERROR, logged.type);
		assertTrue(logged.msg.startsWith("Cannot find I2WAPI_KEY : java.lang.NullPointerException"));
	}

	@Test
	public void uuidIsKeptInPreferencesWithoutExternalStorage() {
		// With storage unmounted, the ID can only go to preferences.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		String uuid = manager.getUUID();
		// The generated ID is 32 lowercase hex characters.
		assertTrue(uuid.matches("[0-9a-f]{32}"));
		assertEquals(uuid, new I2WPropertyManager(app).getUUID());
		// The preference entry read here is the one I2WPrefManager stores under its uuid key.
		assertEquals(uuid, new I2WPrefManager(app).getUUID());
	}

	@Test
	public void uuidFileOnExternalStorage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String uuid = manager.getUUID();
		try (BufferedReader in = new BufferedReader(new FileReader(uuidFile()))) {
			assertEquals(uuid, in.readLine());
		}
		assertEquals(uuid, new I2WPropertyManager(app).getUUID());
		// When storage is mounted, the ID goes to the file and preferences stay empty.
		assertNull(new I2WPrefManager(app).getUUID());

		// an empty file gives nothing, so the ID kept in preferences is used
		new FileWriter(uuidFile()).close();
		String kept = manager.getUUID();
		assertTrue(kept.matches("[0-9a-f]{32}"));
		// Preferences had no ID before this call, so this value is newly generated and stored
		// there.
		assertEquals(kept, new I2WPrefManager(app).getUUID());

		// a read-only card gives an existing file's first line
		try (FileWriter out = new FileWriter(uuidFile())) {
			// Two lines are written so the test shows that only the first is read.
			out.write("0123456789abcdef0123456789abcdef\nsecond");
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		// A new manager reads the file under read-only state, after the file was rewritten.
		assertEquals("0123456789abcdef0123456789abcdef", new I2WPropertyManager(app).getUUID());
	}

	@Test
	public void telephonyIdentifiers() {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Shadow values are expected back unchanged from the manager's getters.
		shadowOf(tm).setDeviceId("356938035643809");
		shadowOf(tm).setSimOperator("46692");
		assertEquals("356938035643809", manager.getIMEI());
		assertEquals("46692", manager.getOperator());
	}

	@Test
	public void wifiMAC() {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("02:11:22:33:44:55");
		// The manager must take its MAC from the WifiManager's connection info.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		assertEquals("02:11:22:33:44:55", manager.getMAC());
	}

	@Test
	public void deviceFacts() {
		ShadowBuild.setVersionRelease("15");
		ShadowBuild.setModel("Pixel 9");
		ShadowBuild.setManufacturer("Google");
		// ANDROID_ID is written into the shadowed secure settings for the manager to read.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		assertEquals("15", manager.getOSVer());
		assertEquals("Pixel 9", manager.getModel());
		assertEquals("Google", manager.getManufacturer());
		assertEquals("9774d56d682e549c", manager.getAndroidID());
	}

	@Test
	public void sdkVersion() {
		// The version constant is pinned, so changing it means updating this test.
		assertEquals(10000010, I2WSDKVersion.VERSION);
	}

	@Test
	public void appManifestNamesTheGeneratedPackageAndItsPermission() throws Exception {
		assertEquals(Manifest.class.getPackage().getName(), app.getPackageName());
		// The C2D_MESSAGE permission must be declared by the app's own package.
		assertEquals(app.getPackageName(), app.getPackageManager().getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0).packageName);
	}
}
