/*
 * Stand-in for the phone's package installs on the Robolectric host: it places the app's own
 * native library (the build of stubs/native) where a package install leaves it, and installs the
 * stand-in plugin. The launcher and the tests both start from here.
 */
package com.velrorel.host;

import android.app.Application;

import com.velrorel.btpluginstub.BtPatchPlugin;
import com.velrorel.lib.AppFolder;
import com.velrorel.lib.BluetoothUtils;
import com.velrorel.lib.LibPaths;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class StandInPhone {
	public static final String APP_PACKAGE = "com.velrorel.bluetoothpatcher";
	public static final String APP_LIB = "libz2_bt_patch.so";

	public static BtPatchPlugin install(Application app) throws IOException {
		if (LibPaths.appDataDir == null)
			LibPaths.appDataDir = BluetoothUtils.getAppDataRoot(app);
		File lib = new File(new AppFolder(APP_PACKAGE, APP_LIB).getLibPath());
		lib.getParentFile().mkdirs();
		File built = new File(System.getProperty("java.library.path").split(File.pathSeparator)[0], APP_LIB);
		Files.copy(built.toPath(), lib.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return BtPatchPlugin.install(app);
	}
}
