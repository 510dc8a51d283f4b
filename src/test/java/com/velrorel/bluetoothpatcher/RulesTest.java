/*
 * Checks the rules the jobs rest on, each directly on its class: SharedFolder flags and version,
 * PatchPluginInfo read from package metadata, DeviceInfo's hardware and host checks,
 * BluetoothUtils.checkFileUsage, PatchInstaller's command lists, LogView's lines and colours, and
 * MessageDialog's buttons and titles. Static Build fields are set through ShadowBuild or
 * ReflectionHelpers. Files go under the app's cache folder except where the real /system paths are
 * needed.
 */
package com.velrorel.bluetoothpatcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.velrorel.lib.BluetoothUtils;
import com.velrorel.lib.ButtonType;
import com.velrorel.lib.DeviceInfo;
import com.velrorel.lib.LibPaths;
import com.velrorel.lib.LogView;
import com.velrorel.lib.MessageDialog;
import com.velrorel.lib.MessageType;
import com.velrorel.lib.PatchPluginInfo;
import com.velrorel.lib.SharedFolder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules that the jobs rest on. */
public class RulesTest extends AppTestBase {

	@Test
	public void sharedFolderFlagsAndVersion() {
		// This folder does not exist yet, and constructing the SharedFolder creates it.
		LibPaths.sharedDataDir = RuntimeEnvironment.getApplication().getCacheDir() + "/not/yet/";
		SharedFolder folder = new SharedFolder("pkg", "2.0@15", "lib.so");
		assertTrue(new File(folder.getDataDir()).isDirectory());
		// A flag has three states: absent, present but off, and on. setEnabled(false) creates it
		// as off.
		assertFalse(folder.hasFlag("app"));
		folder.setEnabled("app", false);
		assertTrue(folder.hasFlag("app"));
		assertFalse(folder.isEnabled("app"));
		folder.setEnabled("app", true);
		assertTrue(folder.isEnabled("app"));
		// Turning the flag on removes the app.disabled marker file.
		assertFalse(new File(folder.getDataDir() + "app.disabled").exists());
		// The version is the string passed in. After writeVersion the same string counts as
		// unchanged, and 2.1@15 counts as changed.
		assertTrue(folder.isVersionChanged());
		folder.writeVersion();
		assertFalse(folder.isVersionChanged());
		assertTrue(new SharedFolder("pkg", "2.1@15", "lib.so").isVersionChanged());
	}

	@Test
	public void pluginInfoReadsMetaData() {
		Bundle meta = new Bundle();
		meta.putInt("BtPatchPluginId", 7);
		meta.putString("BtPatchPluginName", "x");
		meta.putString("RequiredApp", "A,a.pkg,B, b.pkg");
		PackageInfo info = new PackageInfo();
		info.packageName = "com.velrorel.btpluginx";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.metaData = meta;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		PatchPluginInfo plugin = new PatchPluginInfo(RuntimeEnvironment.getApplication(), info.packageName);
		assertEquals(7, plugin.pluginId);
		// The library name is built from BtPatchPluginName: x gives libz2_bt_plugin_x.so.
		assertEquals("libz2_bt_plugin_x.so", plugin.pluginLibName);
		assertFalse(plugin.hasFirmwarePatch);
		// RequiredApp is split on commas without trimming, so the space before b.pkg is kept.
		assertArrayEquals(new String[] { "A", "a.pkg", "B", " b.pkg" }, plugin.requiredApps);
		assertEquals(0, plugin.pairedRequiredApps.length);

		// A package that is not installed gives pluginId -1 and no required apps.
		PatchPluginInfo missing = new PatchPluginInfo(RuntimeEnvironment.getApplication(), "com.velrorel.btpluginnone");
		assertEquals(-1, missing.pluginId);
		assertEquals(0, missing.requiredApps.length);
	}

	@Test
	public void deviceRules() throws Exception {
		// mt6735 and MT6580x count as MediaTek, so upper case and trailing letters are accepted.
		// mt0abc, mt6a and qcom are rejected.
		for (String hardware : new String[] { "mt6735", "MT6580x" }) {
			ShadowBuild.setHardware(hardware);
			assertTrue(hardware, DeviceInfo.isMediaTek());
		}
		for (String hardware : new String[] { "mt0abc", "mt6a", "qcom" }) {
			ShadowBuild.setHardware(hardware);
			assertFalse(hardware, DeviceInfo.isMediaTek());
		}
		// Build.HOST CyanogenMod, or a product that starts with lineage_, counts as CyanogenOS. A
		// product that only ends in lineage does not.
		ReflectionHelpers.setStaticField(Build.class, "HOST", "CyanogenMod");
		assertTrue(DeviceInfo.isCyanogenOS());
		ReflectionHelpers.setStaticField(Build.class, "HOST", "builder");
		ShadowBuild.setProduct("lineage_x");
		assertTrue(DeviceInfo.isCyanogenOS());
		ShadowBuild.setProduct("x_lineage");
		assertFalse(DeviceInfo.isCyanogenOS());

		// Each row holds a manufacturer, a hardware name and the expected device type. LGE and lge
		// are both recognised, and the unknown acme device gives 1000.
		String[][] devices = { { "LGE", "hammerhead", "0" }, { "lge", "g2", "1" }, { "Google", "marlin", "12" }, { "HTC", "m7wl", "2" }, { "acme", "x", "1000" } };
		try {
			for (String[] device : devices) {
				// deviceCode is put back to -1 before each case, so no value left by an earlier
				// case stays in the static field.
				ReflectionHelpers.setStaticField(DeviceInfo.class, "deviceCode", -1);
				ShadowBuild.setManufacturer(device[0]);
				ShadowBuild.setHardware(device[1]);
				assertEquals(device[0], Integer.parseInt(device[2]), DeviceInfo.getDeviceType());
			}
		} finally {
			// It is reset again so later tests do not see the last case's value.
			ReflectionHelpers.setStaticField(DeviceInfo.class, "deviceCode", -1);
		}
	}

	@Test
	public void checkFileUsageAcceptsOnlyOwnFilesAndLinks() throws Exception {
		String dir = RuntimeEnvironment.getApplication().getCacheDir() + "/";
		// A missing file is not in use, so the result is empty.
		assertEquals("", BluetoothUtils.checkFileUsage(dir + "missing"));
		// Each text holds the same vendor string at the start, the end or inside, and each one is
		// accepted.
		String[] own = { "Sample Vendor", "lib Sample Vendor", "Sample Vendor lib" };
		for (int i = 0; i < own.length; i++) {
			Files.write(Paths.get(dir + i), own[i].getBytes());
			assertEquals(own[i], "", BluetoothUtils.checkFileUsage(dir + i));
		}
		// A symbolic link is accepted even when its target is missing.
		Files.createSymbolicLink(Paths.get(dir + "link"), Paths.get(dir + "missing"));
		assertEquals("", BluetoothUtils.checkFileUsage(dir + "link"));
		// A truncated vendor string is rejected, and the message names the file's path.
		Files.write(Paths.get(dir + "foreign"), "Sample Vendo".getBytes());
		assertEquals(dir + "foreign file already used by system!", BluetoothUtils.checkFileUsage(dir + "foreign"));
	}

	@Test
	public void installerCommandLists() throws Exception {
		MainActivity activity = AppStart.start();
		PatchInstaller installer = activity.patchManager;
		SharedFolder shared = installer.getPatch().sharedFolder;
		List<String> install = new ArrayList<String>();
		// With the fourth argument true, the firmware copy goes to the sdcard path instead of the
		// shared data path.
		installer.addInstallCommands(activity, install, false, false);
		// Relative to the ln -s line: removing the old FIRMWARE and copying the library to APP_LIB
		// come before it, the firmware copy comes right after it, and chmod of the stub plugin
		// library comes three lines later.
		int link = install.indexOf("ln -s " + APP_LIB + " " + FIRMWARE);
		assertTrue(install.indexOf("rm -f " + FIRMWARE) < link);
		assertTrue(install.indexOf("cp -f " + installer.getPatch().appFolder.getLibPath() + " " + APP_LIB) < link);
		assertEquals("cp -f " + FIRMWARE + " " + shared.getFilePath(), install.get(link + 1));
		assertEquals("chmod 755 /data/app-lib/libz2_bt_plugin_stub.so", install.get(link + 3));
		install.clear();
		installer.addInstallCommands(activity, install, false, true);
		assertEquals("cp -f " + FIRMWARE + " " + shared.getSdcardFilePath(), install.get(link + 1));

		List<String> remove = new ArrayList<String>();
		// With no link at FIRMWARE, removal is three wildcard rm commands: both library folders
		// and the shared data folder.
		installer.addRemoveCommands(remove, false, false);
		assertEquals(Arrays.asList("rm -f /system/vendor/lib/hw/libz2_bt_*", "rm -f /data/app-lib/libz2_bt_*", "rm -rf " + shared.getDataDir() + "*"), remove);
		new File(FIRMWARE).getParentFile().mkdirs();
		// With a link now at FIRMWARE and the last argument true, the list starts with a plain rm
		// of the link and clears the sdcard folder at index 3.
		Files.createSymbolicLink(Paths.get(FIRMWARE), Paths.get(APP_LIB));
		remove.clear();
		installer.addRemoveCommands(remove, false, true);
		assertEquals("rm " + FIRMWARE, remove.get(0));
		assertEquals("rm -rf " + shared.getSdcardDir() + "*", remove.get(3));

		List<String> remount = new ArrayList<String>();
		PatchInstaller.addRemountCommands(remount);
		// Each mount is joined to sleep 1 with &&, so the sleep runs only after a successful
		// mount.
		assertEquals(Arrays.asList("mount -o rw,remount /system && sleep 1", "mount -o rw,remount /vendor && sleep 1"), remount);
	}

	@Test
	public void logViewLinesAndColours() {
		MainActivity activity = AppStart.start();
		((TextView) activity.findViewById(R.id.context_info)).setText("", TextView.BufferType.NORMAL);
		LogView log = new LogView(activity, R.id.context_info, 3);
		assertEquals("", log.render().getText());
		log.setLine(0, "zero");
		// Setting an empty text leaves the earlier zero in place.
		log.setLine(0, "");
		log.setError(1, "one");
		log.setWarning(2, "two");
		// Index 3 is past the 3 fixed lines and appears nowhere in the text.
		log.setLine(3, "three");
		log.addInfo("first");
		log.addError("second");
		log.render();
		String text = log.getText();
		// The expected text is the fixed lines with Error! and Warning! prefixes, then a line of
		// underscores, then the added entries newest first, each with an hh:mm:ss time and
		// separated by a blank line.
		assertTrue(text, text.matches("zero\nError! one\nWarning! two\n_+\n\\d\\d:\\d\\d:\\d\\d Error! second\n\n\\d\\d:\\d\\d:\\d\\d first\n"));
		Spanned spans = (Spanned) ((TextView) activity.findViewById(R.id.context_info)).getText();
		// Plain lines are dark green (51, 102, 0), errors red and warnings magenta. The check
		// reads the span at each line's first character.
		int[] colours = { Color.argb(255, 51, 102, 0), Color.RED, Color.MAGENTA };
		String[] lines = { "zero", "Error! one", "Warning! two" };
		for (int i = 0; i < lines.length; i++)
			assertEquals(lines[i], colours[i], spans.getSpans(text.indexOf(lines[i]), text.indexOf(lines[i]) + 1, ForegroundColorSpan.class)[0].getForegroundColor());
	}

	@Test
	public void messageDialogButtonsPerType() {
		MainActivity activity = AppStart.start();
		// ok shows only the positive button and the dialog can be cancelled; warning gives the
		// title Warning.
		new MessageDialog(activity, ButtonType.ok, MessageType.warning).showText("text");
		assertButtons("Warning", true, View.VISIBLE, View.GONE);
		// yes_no shows both buttons and cannot be cancelled; error gives the title Error.
		new MessageDialog(activity, ButtonType.yes_no, MessageType.error).showTextWithButtons("text", null);
		assertButtons("Error", false, View.VISIBLE, View.VISIBLE);
		// ok_cancel shows both buttons and can be cancelled; success gives the title Notice.
		new MessageDialog(activity, ButtonType.ok_cancel, MessageType.success).showResource(R.string.Patch);
		assertButtons("Notice", true, View.VISIBLE, View.VISIBLE);
	}

	private static void assertButtons(String title, boolean cancelable, int positive, int negative) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		assertEquals(cancelable, shadowOf(dialog).isCancelable());
		assertEquals(positive, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		assertEquals(negative, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}
}
