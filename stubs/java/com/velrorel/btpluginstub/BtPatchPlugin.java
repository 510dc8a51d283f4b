/*
 * Stand-in for a plugin app: on a phone, plugins are other apps that the app binds over Binder.
 * This one is installed into Robolectric's package manager as a phone would install it, and its
 * binder serves the plugin calls in this process, doing a plugin's work on its shared folder.
 */
package com.velrorel.btpluginstub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.velrorel.lib.AppFolder;
import com.velrorel.lib.BtPatchPluginStub;
import com.velrorel.lib.PatchInstallState;
import com.velrorel.lib.SharedFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BtPatchPlugin extends BtPatchPluginStub {
	public static final String PACKAGE = "com.velrorel.btpluginstub";
	public static final String TITLE = "Stand-in plugin";
	public static final String NAME = "stub";
	public static final String LIB_NAME = "libz2_bt_plugin_" + NAME + ".so";
	/** Pairs of app name and package that the plugin needs; the helper is never installed. */
	public static final String REQUIRED_APP = "Stand-in Helper,com.velrorel.btpluginstub.helper";

	private final Application context;
	private final StringBuilder log = new StringBuilder();

	private BtPatchPlugin(Application context) {
		this.context = context;
	}

	private SharedFolder folder() {
		return new PatchInstallState(context, PACKAGE, LIB_NAME).sharedFolder;
	}

	private synchronized void served(String call) {
		log.append(call).append('\n');
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public int runPatch(String libPath, int logLevel) {
		served("runPatch " + libPath + " " + logLevel);
		return new File(libPath).isFile() ? 0 : -1;
	}

	@Override
	public String getPluginName() {
		served("getPluginName");
		return NAME;
	}

	@Override
	public String getStatus(boolean detailed) {
		served("getStatus " + detailed);
		SharedFolder folder = folder();
		String status = "app " + (folder.isEnabled("app") ? "enabled" : "disabled");
		return detailed ? status + ", version " + folder.readVersion() : status;
	}

	/** Both setters set the named flag in the plugin's shared folder and record its version. */
	private void setSharedFlag(String call, String tag, int value) {
		served(call + " " + tag + " " + value);
		SharedFolder folder = folder();
		folder.setEnabled(tag, value != 0);
		folder.writeVersion();
	}

	@Override
	public void setFlag(String tag, int value) {
		setSharedFlag("setFlag", tag, value);
	}

	@Override
	public void setOption(String name, int value) {
		setSharedFlag("setOption", name, value);
	}

	@Override
	public synchronized String getDebugLog() {
		return log.toString();
	}

	/**
	 * Does what a phone does when the plugin is installed: its package with its meta-data and
	 * launch activity, its library where AppFolder says it lies, and its service for binding.
	 */
	public static BtPatchPlugin install(Application app) throws IOException {
		Bundle meta = new Bundle();
		meta.putInt("BtPatchPluginId", 1);
		meta.putString("BtPatchPluginName", NAME);
		meta.putBoolean("FirmwarePatchExist", true);
		meta.putBoolean("LaunchActivityExist", true);
		meta.putString("RequiredApp", REQUIRED_APP);

		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		info.versionName = "1.0";
		info.versionCode = 1;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PACKAGE;
		info.applicationInfo.nonLocalizedLabel = TITLE;
		info.applicationInfo.metaData = meta;
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName launcher = new ComponentName(PACKAGE, PACKAGE + ".MainActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

		File lib = new File(new AppFolder(PACKAGE, LIB_NAME).getLibPath());
		lib.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(lib)) {
			out.write(("plugin library " + NAME + "\n").getBytes("UTF-8"));
		}

		BtPatchPlugin plugin = new BtPatchPlugin(app);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(PACKAGE, PACKAGE + ".BtPatchPlugin"), plugin);
		return plugin;
	}
}
