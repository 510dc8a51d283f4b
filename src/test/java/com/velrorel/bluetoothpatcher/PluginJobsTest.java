/*
 * Drives the plugin list: which installed and offered plugins appear, row selection, icon clicks,
 * turning a plugin on and off, the runtimeFirmwarePatch menu option, the debug-info email, and
 * calls made through the plugin's stub interface. installPackage registers packages with the
 * Robolectric package manager before the activity starts. The assertions read the adapter, row
 * views, dialogs, intents and files, plus the debug log of the plugin that AppTestBase keeps.
 */
package com.velrorel.bluetoothpatcher;

import static com.velrorel.btpluginstub.BtPatchPlugin.LIB_NAME;
import static com.velrorel.btpluginstub.BtPatchPlugin.PACKAGE;
import static com.velrorel.btpluginstub.BtPatchPlugin.TITLE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;

import app.superuser.shell.PluginInfo;

import com.velrorel.lib.BtPatchPluginInterface;
import com.velrorel.lib.BtPatchPluginStub;
import com.velrorel.lib.PatchInstallState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

public class PluginJobsTest extends AppTestBase {

	private static void installPackage(String packageName, String versionName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = versionName;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// The label equals the package name; it is the title the hidd package gets in
		// installedPluginReplacesItsOffer.
		info.applicationInfo.nonLocalizedLabel = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	private static String[] titles(MainActivity activity) {
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.listview)).getAdapter();
		String[] titles = new String[adapter.getCount()];
		for (int i = 0; i < titles.length; i++)
			titles[i] = ((PluginInfo) adapter.getItem(i)).title;
		return titles;
	}

	private static Switch rowSwitch(MainActivity activity) {
		return (Switch) row(activity, TITLE).findViewById(R.id.enable_switch);
	}

	@Test
	public void pluginListShowsPluginsOffersAndAsksForUpdates() {
		// Three packages: antplus with version code 100, a btplugin package with no version name,
		// and one outside the app's prefix. Neither of the last two adds a row.
		installPackage("com.velrorel.antplus", "1.0", 100);
		installPackage("com.velrorel.btplugin.unversioned", null, 1);
		installPackage("com.example.other", "1.0", 1);
		MainActivity activity = AppStart.start();
		assertArrayEquals(new String[] { TITLE, "Bluetooth Mouse & Keyboard", "ANT+ Enabler" }, titles(activity));
		PluginInfo listed = (PluginInfo) ((ListView) activity.findViewById(R.id.listview)).getAdapter().getItem(0);
		assertEquals(LIB_NAME, listed.libName);
		// antplus at version code 100 brings up the update question, and the positive button opens
		// its store page.
		assertEquals("'com.velrorel.antplus' needs an update to work with this app. Open its store page?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.velrorel.antplus", nextIntent().getData().toString());
	}

	@Test
	public void installedPluginReplacesItsOffer() {
		installPackage("com.velrorel.btpluginhidd", "2.0", 20000);
		String[] titles = titles(AppStart.start());
		// The titles are sorted because only which titles appear is checked. Arrays.sort compares
		// char codes, so titles starting with a capital come before the lowercase package label.
		Arrays.sort(titles);
		// The hidd package's label takes the place of the Bluetooth Mouse & Keyboard entry.
		assertArrayEquals(new String[] { "ANT+ Enabler", TITLE, "com.velrorel.btpluginhidd" }, titles);
	}

	@Test
	public void rowClickSelectsPluginAndShowsItsStatus() {
		MainActivity activity = AppStart.start();
		View ant = row(activity, "ANT+ Enabler");
		ant.performClick();
		// The clicked row turns LightGreen while the others get colour 0, so only one row is
		// marked.
		assertEquals(activity.getResources().getColor(R.color.LightGreen), ((ColorDrawable) ant.getBackground()).getColor());
		assertEquals(0, ((ColorDrawable) row(activity, TITLE).getBackground()).getColor());
		assertEquals("com.velrorel.antplus", PluginListAdapter.getSelectedPackage());
		// The log's first line now shows the selected plugin's status.
		assertTrue(logText(activity).startsWith("ANT+ Enabler 2.07 disabled\n"));
	}

	@Test
	public void iconLaunchesPluginOrOpensStorePage() {
		MainActivity activity = AppStart.start();
		// For an installed plugin, the icon starts its package with extras naming this app and the
		// launch action.
		row(activity, TITLE).findViewById(R.id.item_icon).performClick();
		Intent launch = nextIntent();
		assertEquals(PACKAGE, launch.getComponent().getPackageName());
		assertEquals("com.velrorel.bluetoothpatcher", launch.getStringExtra("launchPackageName"));
		assertEquals("launch", launch.getStringExtra("action"));
		// For an offered plugin, the icon opens the store page instead.
		row(activity, "ANT+ Enabler").findViewById(R.id.item_icon).performClick();
		assertEquals("market://details?id=com.velrorel.antplus", nextIntent().getData().toString());
	}

	@Test
	public void rowSwitchEnablesAndDisablesPlugin() throws Exception {
		MainActivity activity = AppStart.start();
		enablePatch(activity);
		// The row switch is checked only after the patch is on.
		assertTrue(rowSwitch(activity).isEnabled());
		rowSwitch(activity).performClick();
		settle();
		// A PatchInstallState built here for the plugin's package reads the same folders the app
		// wrote.
		PatchInstallState state = new PatchInstallState(activity, PACKAGE, LIB_NAME);
		assertTrue(state.isInstalled());
		// The plugin library is copied into /data/app-lib under LIB_NAME and matches the
		// app-folder copy byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get(state.appFolder.getLibPath())), Files.readAllBytes(Paths.get("/data/app-lib/" + LIB_NAME)));
		assertTrue(rowSwitch(activity).isChecked());
		assertTrue(logText(activity).startsWith("Stand-in plugin 1.0 enabled\n"));
		assertTrue(logText(activity).contains("Stand-in Helper needs to be installed"));
		// The plugin names a helper app, and the dialog offers its store page.
		assertEquals("Stand-in Helper is needed by Stand-in plugin. Install it from the store?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.velrorel.btpluginstub.helper", nextIntent().getData().toString());

		rowSwitch(activity).performClick();
		settle();
		assertFalse(state.isAppEnabled());
		assertFalse(rowSwitch(activity).isChecked());
		// The plugin's debug log shows each setFlag call in order: on, then off.
		assertEquals("setFlag app 1\nsetFlag app 0\n", plugin.getDebugLog());
	}

	@Test
	public void runtimeFirmwarePatchMenuSetsPluginOption() throws Exception {
		MainActivity activity = AppStart.start();
		MenuItem item = menu(activity).findItem(R.id.action_auto_load);
		assertTrue(item.isVisible());
		// While this plugin's row is selected, action_auto_load is visible and starts unchecked.
		assertFalse(item.isChecked());
		activity.onOptionsItemSelected(item);
		// The option is set on the set runtimeFirmwarePatch thread, so settle waits for it.
		settle();
		assertTrue(new PatchInstallState(activity, PACKAGE, LIB_NAME).sharedFolder.isEnabled("runtimeFirmwarePatch"));
		assertTrue(menu(activity).findItem(R.id.action_auto_load).isChecked());
		row(activity, "ANT+ Enabler").performClick();
		// With the ANT+ row selected, the item is hidden.
		assertFalse(menu(activity).findItem(R.id.action_auto_load).isVisible());
	}

	private static String emailText() {
		Intent chooser = nextIntent();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The email is a chooser wrapping the send intent, and the body is the inner intent's
		// EXTRA_TEXT.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void emailDebugInfoCarriesReportsAndPluginLog() throws Exception {
		MainActivity activity = AppStart.start();
		// The option is set before the email, so the plugin's log already holds this call.
		plugin.setOption("runtimeFirmwarePatch", 1);
		choose(activity, R.id.action_email);
		settle();
		String text = emailText();
		// The body starts with the status lines and includes the option state, the stack name and
		// the plugin log under its heading.
		assertTrue(text, text.startsWith("Stand-in plugin 1.0 disabled\nBluetooth Patch 1.0 disabled\n"));
		assertTrue(text, text.contains("Runtime firmware patch enabled"));
		assertTrue(text, text.contains("\nBluetooth stack: bluedroid\n"));
		assertTrue(text, text.contains("\nStand-in plugin log:\n____________\n\nRunning Stand-in plugin plugin: Not loaded\nsetOption runtimeFirmwarePatch 1\n"));

		// With ANT+ selected, the body holds its firmware check and no plugin log.
		row(activity, "ANT+ Enabler").performClick();
		choose(activity, R.id.action_email);
		text = emailText();
		assertTrue(text, text.contains("\nBluetooth stack: bluedroid\n"));
		assertTrue(text, text.contains("Check ANT+ support:\n____________\n\nFirmware search result:"));
		assertFalse(text, text.contains("plugin log:"));
	}

	@Test
	public void pluginCallsTravelThroughParcels() throws Exception {
		AppStart.start();
		BtPatchPluginInterface remote = BtPatchPluginStub.asInterface(plugin);
		// asInterface returns a different object, so each call below is written to a Parcel and
		// read back on the plugin's side.
		assertNotSame(plugin, remote);
		assertEquals("stub", remote.getPluginName());
		remote.setFlag("app", 1);
		assertEquals("app enabled", remote.getStatus(false));
		remote.setOption("runtimeFirmwarePatch", 1);
		PatchInstallState state = new PatchInstallState(RuntimeEnvironment.getApplication(), PACKAGE, LIB_NAME);
		// The option set through the proxy shows up in the shared folder that PatchInstallState
		// reads.
		assertTrue(state.sharedFolder.isEnabled("runtimeFirmwarePatch"));
		assertEquals(0, remote.runPatch(state.appFolder.getLibPath(), 2));
		// The debug log lists every call made through the proxy, in order.
		assertEquals("getPluginName\nsetFlag app 1\ngetStatus false\nsetOption runtimeFirmwarePatch 1\nrunPatch " + state.appFolder.getLibPath() + " 2\n",
				remote.getDebugLog());
	}
}
