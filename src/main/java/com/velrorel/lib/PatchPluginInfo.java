/*
 * Reads a plugin package's metadata through BluetoothUtils into final fields. It also derives the
 * native library file name from the plugin name, and splits two comma-separated app lists into
 * arrays.
 */
package com.velrorel.lib;

import android.content.Context;

public final class PatchPluginInfo {
	public static final TaggedLog log = new TaggedLog("AppMeta");
	
	public final int pluginId;
	private final String pluginName;
	public final String pluginLibName;
	public final boolean hasFirmwarePatch;	
	public final boolean hasLaunchActivity;
	public final String[] requiredApps;
	public final String[] pairedRequiredApps;
	
	// constructor /////////////////////////////////////////////////////////////////
	
	public PatchPluginInfo(Context appContext, String pluginAppId) {
		pluginId = BluetoothUtils.getMetaDataInt(appContext, pluginAppId, "BtPatchPluginId");
		pluginName = BluetoothUtils.getMetaDataString(appContext, pluginAppId, "BtPatchPluginName");
		// For example, plugin name "foo" gives "libz2_bt_plugin_foo.so".
		pluginLibName = "libz2_bt_plugin_" + pluginName + ".so";
		hasFirmwarePatch = BluetoothUtils.getMetaDataBoolean(appContext, pluginAppId, "FirmwarePatchExist");
		hasLaunchActivity = BluetoothUtils.getMetaDataBoolean(appContext, pluginAppId, "LaunchActivityExist");
		
		String requiredApp = BluetoothUtils.getMetaDataString(appContext, pluginAppId, "RequiredApp");
		// An empty value gives a zero-length array, and "a,b" gives {"a", "b"}. Spaces around the
		// commas are kept, and a null string would throw at isEmpty.
		requiredApps = (requiredApp.isEmpty()) ? new String[0] : requiredApp.split(",");
		
		String pairedRequiredApp = BluetoothUtils.getMetaDataString(appContext, pluginAppId, "PairedRequiredApp");
		pairedRequiredApps = (pairedRequiredApp.isEmpty()) ? new String[0] : pairedRequiredApp.split(",");
	}
}
