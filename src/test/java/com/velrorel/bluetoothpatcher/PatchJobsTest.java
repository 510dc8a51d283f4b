/*
 * Drives the patch jobs through the UI on a new phone from AppTestBase: the startup messages,
 * enabling and disabling the patch, the blueborne_patch option, menu items, uninstall, and the
 * shell scripts written on resume. Each test starts MainActivity, acts through switches, menu
 * items and dialog buttons, and waits with settle wherever background threads run. It then checks
 * the log view, dialogs, started intents and files under the real /system and /data folders.
 */
package com.velrorel.bluetoothpatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.Switch;

import com.velrorel.lib.BluetoothUtils;
import com.velrorel.lib.LibPaths;
import com.velrorel.lib.PatchInstallState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

public class PatchJobsTest extends AppTestBase {

	@Test
	public void launchShowsStatusListAndNoRootDialog() {
		MainActivity activity = AppStart.start();
		String log = logText(activity);
		// With no root on the host, the plugin status lines come first, in this order, before the
		// warnings.
		assertTrue(log, log.startsWith("Stand-in plugin 1.0 disabled\nBluetooth Patch 1.0 disabled\nWarning! BlueBorne patch not activated"));
		assertTrue(log, log.contains("Error! Root access not found"));
		assertFalse(((Switch) activity.findViewById(R.id.main_enable_switch)).isChecked());
		// The list holds three entries in the default setup.
		assertEquals(3, ((android.widget.ListView) activity.findViewById(R.id.listview)).getAdapter().getCount());
		assertEquals("Root access not found, the patch cannot be installed. Search the internet for 'how to root robolectric robolectric' ?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The positive button turns the phrase in the dialog into an ACTION_VIEW search intent.
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent search = nextIntent();
		assertEquals(Intent.ACTION_VIEW, search.getAction());
		assertEquals("http://www.google.com/#q=how to root robolectric robolectric", search.getData().toString());
	}

	@Test
	public void launchReportsOldSuperSuAndUnknownStack() {
		// A package with this name and version 2.79-SR1 is older than the 2.79-SR3 the dialog asks
		// for. While it is installed, the root error is not logged.
		PackageInfo supersu = new PackageInfo();
		supersu.packageName = "eu.chainfire.supersu";
		supersu.versionName = "2.79-SR1";
		supersu.versionCode = 279;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(supersu);
		MainActivity activity = AppStart.start();
		assertEquals("SuperSU 2.79-SR3 or later is needed on Android 7 and later", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(logText(activity).contains("Root access not found"));

		// Removing the package keeps the second start from showing the version dialog. With
		// btStackName then set to an empty string, the log reports an unknown stack and the main
		// switch is disabled.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("eu.chainfire.supersu");
		LibPaths.btStackName = "";
		activity = AppStart.start();
		assertTrue(logText(activity).contains("Error! Unknown Bluetooth stack"));
		assertFalse(activity.findViewById(R.id.main_enable_switch).isEnabled());
	}

	@Test
	public void enablePatchLinksFirmwareToAppLib() throws Exception {
		MainActivity activity = AppStart.start();
		enablePatch(activity);
		// FIRMWARE ends up as a symbolic link to APP_LIB, not a copy.
		assertEquals(APP_LIB, Files.readSymbolicLink(Paths.get(FIRMWARE)).toString());
		PatchInstallState patch = activity.patchManager.getPatch();
		// The library built in the app folder must match, byte for byte, both APP_LIB and the copy
		// kept in the shared folder.
		byte[] built = Files.readAllBytes(Paths.get(patch.appFolder.getLibPath()));
		assertTrue(Arrays.equals(built, Files.readAllBytes(Paths.get(APP_LIB))));
		assertTrue(Arrays.equals(built, Files.readAllBytes(Paths.get(patch.sharedFolder.getFilePath()))));
		assertTrue(patch.isAppEnabled());
		assertTrue(((Switch) activity.findViewById(R.id.main_enable_switch)).isChecked());
		String log = logText(activity);
		assertTrue(log, log.contains("Bluetooth Patch 1.0 enabled"));
		assertTrue(log, log.contains("Bluetooth patch Enabling. Restart the device to apply the change"));
	}

	@Test
	public void enablePatchRefusesForeignFirmwareFile() throws Exception {
		// A regular file is placed at FIRMWARE first, with text that checkFileUsage does not
		// accept (see RulesTest), so the install stops with the error below.
		new File(FIRMWARE).getParentFile().mkdirs();
		Files.write(Paths.get(FIRMWARE), "vendor's own loader".getBytes());
		MainActivity activity = AppStart.start();
		enablePatch(activity);
		assertTrue(logText(activity).contains("Error! " + FIRMWARE + " file already used by system!"));
		// Nothing is changed: FIRMWARE stays a regular file and APP_LIB is never written.
		assertFalse(Files.isSymbolicLink(Paths.get(FIRMWARE)));
		assertFalse(new File(APP_LIB).exists());
		assertFalse(((Switch) activity.findViewById(R.id.main_enable_switch)).isChecked());
	}

	@Test
	public void disablePatchClearsAppFlag() throws Exception {
		MainActivity activity = AppStart.start();
		enablePatch(activity);
		// Notices are counted by splitting the text. No match gives 1 piece and one match gives 2,
		// so the number of pieces minus one is the count. split drops trailing empty pieces, so a
		// match at the very end would not add a piece.
		int notices = logText(activity).split("Bluetooth patch Disabling. Restart the device").length;
		activity.findViewById(R.id.main_enable_switch).performClick();
		settle();
		PatchInstallState patch = activity.patchManager.getPatch();
		assertFalse(patch.isAppEnabled());
		// Disabling is recorded as an app.disabled file in the shared data folder.
		assertTrue(new File(patch.sharedFolder.getDataDir() + "app.disabled").exists());
		assertFalse(((Switch) activity.findViewById(R.id.main_enable_switch)).isChecked());
		String log = logText(activity);
		assertTrue(log, log.contains("Bluetooth Patch 1.0 disabled"));
		// There is exactly one more disabling notice than before the click.
		assertEquals(notices + 1, log.split("Bluetooth patch Disabling. Restart the device").length);
	}

	@Test
	public void blueBornePatchIsOfferedThenToggledFromMenu() throws Exception {
		MainActivity activity = AppStart.start();
		enablePatch(activity);
		PatchInstallState patch = activity.patchManager.getPatch();
		// Enabling the patch leads to a dialog offering to turn on the blueborne_patch option.
		assertEquals("BlueBorne patch not activated in the Bluetooth stack\nActivate it now? Bluetooth will restart.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Declining leaves the flag present but off: hasFlag is true while isBlueBornePatchEnabled
		// is false.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(patch.sharedFolder.hasFlag("blueborne_patch"));
		assertFalse(patch.isBlueBornePatchEnabled());

		// The menu item turns the option on and shows a progress dialog while Bluetooth restarts.
		choose(activity, R.id.action_blueborne_patch);
		assertTrue(patch.isBlueBornePatchEnabled());
		assertTrue(activity.progressDialog.isShowing());
		// Bluetooth is still off when the first check comes after 5 s
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		// idleFor moves the looper clock forward and runs the tasks that fall due. Because the
		// adapter reports Bluetooth off, the check at 5 s keeps the dialog open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(activity.progressDialog.isShowing());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// Once the adapter reports enabled, a check within the next 500 ms closes the dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(activity.progressDialog.isShowing());

		// Choosing the same item again turns the option off.
		choose(activity, R.id.action_blueborne_patch);
		assertFalse(patch.isBlueBornePatchEnabled());
	}

	@Test
	public void moreAppsOpensDeveloperPage() {
		MainActivity activity = AppStart.start();
		choose(activity, R.id.action_my_playstore);
		// The store query is pub: followed by the publisher name.
		assertEquals("market://search?q=pub:Sample Vendor", nextIntent().getData().toString());
	}

	@Test
	public void uninstallRemovesPatchThenAsksToUninstall() throws Exception {
		MainActivity activity = AppStart.start();
		enablePatch(activity);
		choose(activity, R.id.action_uninstall);
		// After the confirmation, the link, APP_LIB and every file in the shared data folder are
		// gone, and an uninstall intent for the app's own package is queued.
		answer(DialogInterface.BUTTON_POSITIVE);
		// NOFOLLOW_LINKS makes a dangling link count as existing, so this checks that the link
		// itself was removed.
		assertFalse(Files.exists(Paths.get(FIRMWARE), LinkOption.NOFOLLOW_LINKS));
		assertFalse(new File(APP_LIB).exists());
		assertEquals(0, new File(activity.patchManager.getPatch().sharedFolder.getDataDir()).list().length);
		Intent uninstall = nextIntent();
		assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
		assertEquals("package:com.velrorel.bluetoothpatcher", uninstall.getData().toString());
	}

	@Test
	public void resumeWritesShellScriptsOnlyWhenChanged() throws Exception {
		// setup runs create, start, resume and visible. The scripts read below are checked as they
		// stand after that.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		String dir = BluetoothUtils.getExternalStoragePath();
		File install = new File(dir + "bt_patch_install"), uninstall = new File(dir + "bt_patch_uninstall"), check = new File(dir + "bt_patch_check");
		// The install script makes the link, the uninstall script removes libz2_bt_ files, and the
		// check script compares FIRMWARE. The install script ends by sourcing the check script
		// with the dot command.
		assertTrue(read(install).contains("\nln -s " + APP_LIB + " " + FIRMWARE + "\n"));
		assertTrue(read(uninstall).contains("\nrm -f /system/vendor/lib/hw/libz2_bt_*\n"));
		assertTrue(read(check).contains("\nif cmp " + FIRMWARE + " "));
		assertTrue(read(install).endsWith("\n. " + check.getPath() + "\n"));
		// Only the uninstall script gets different text. All three get a modification time of 1000
		// ms, so any rewrite shows up as a new time.
		Files.write(uninstall.toPath(), "old text".getBytes());
		for (File script : new File[] { install, uninstall, check })
			script.setLastModified(1000);
		// After pause and resume, install and check still show 1000, while uninstall has its own
		// text back.
		controller.pause().resume();
		assertEquals(1000, install.lastModified());
		assertEquals(1000, check.lastModified());
		assertTrue(read(uninstall).startsWith("echo \"Uninstalling Bluetooth+ patch...\""));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}
}
