/*
 * Base of the app's Robolectric tests. Before each test it clears the app's static paths, the
 * PatchInstaller instance and the selected package, then runs StandInPhone.install and keeps the
 * plugin it returns. After each test it deletes libz2_bt_ files from the two real library folders
 * and removes any listed folder the tests created. The static helpers drive the UI as a user would
 * and wait for background threads before anything is checked.
 */
package com.velrorel.bluetoothpatcher;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velrorel.btpluginstub.BtPatchPlugin;
import com.velrorel.host.StandInPhone;
import com.velrorel.lib.LibPaths;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts each test from a new phone: the app's static state cleared, the host's part done. What
 * the patch install makes outside the temporary folders is removed after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static final String FIRMWARE = "/system/vendor/lib/hw/libz2_bt_loader.so";
	static final String APP_LIB = "/data/app-lib/libz2_bt_patch.so";
	/**
	 * The folders are listed deepest first. File.delete removes a folder only when it is empty, so
	 * each child goes before its parent: /system/vendor/lib/hw is removed before
	 * /system/vendor/lib, and so on.
	 */
	private static final String[] MADE_DIRS = { "/system/vendor/lib/hw", "/system/vendor/lib", "/system/vendor", "/system", "/data/app-lib", "/data" };
	private static final List<String> DIRS_BEFORE = new ArrayList<String>();
	static {
		// Runs when the class loads, before any test writes, so folders that already existed are
		// left alone by removeWhatWasMade.
		for (String dir : MADE_DIRS)
			if (new File(dir).exists()) DIRS_BEFORE.add(dir);
	}

	BtPatchPlugin plugin;

	@Before
	public void newPhone() throws Exception {
		LibPaths.firmwarePath = null;
		LibPaths.btStackName = null;
		LibPaths.appDataDir = null;
		LibPaths.sharedDataDir = null;
		// PatchInstaller's private static instance field is set to null through reflection, so no
		// object from an earlier test carries over.
		Field instance = PatchInstaller.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		PluginListAdapter.selectedPackage = "";
		plugin = StandInPhone.install(RuntimeEnvironment.getApplication());
	}

	@After
	public void removeWhatWasMade() {
		for (String dir : new String[] { "/system/vendor/lib/hw", "/data/app-lib" }) {
			File[] files = new File(dir).listFiles();
			// listFiles gives null when the folder does not exist, as when nothing was installed.
			if (files != null)
				for (File f : files)
					if (f.getName().startsWith("libz2_bt_")) f.delete();
		}
		for (String dir : MADE_DIRS)
			if (!DIRS_BEFORE.contains(dir)) new File(dir).delete();
	}

	/** Runs the main looper and waits for the app's worker threads until all is done. */
	static void settle() throws InterruptedException {
		// Several rounds are needed because a finished thread may post work to the main looper,
		// and that work can start another thread. Each join waits at most 30 s.
		for (int round = 0; round < 4; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				// Only PatchThread instances and HandlerThreads with these three names are
				// awaited; other threads keep running.
				if (t instanceof PatchThread || (t instanceof HandlerThread && Arrays.asList("enabling", "email debug info", "set runtimeFirmwarePatch").contains(t.getName())))
					t.join(30000);
			}
		}
		// A last idle runs whatever the final joined threads posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String logText(MainActivity activity) {
		return ((TextView) activity.findViewById(R.id.context_info)).getText().toString();
	}

	/** The list row that shows the given plugin title. */
	static View row(MainActivity activity, String title) {
		ListView list = (ListView) activity.findViewById(R.id.listview);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (((TextView) row.findViewById(R.id.pluginName)).getText().toString().equals(title)) return row;
		}
		// The error names the missing title.
		throw new AssertionError("no row " + title);
	}

	/** Opens the options menu as a user would and chooses the item. */
	static void choose(MainActivity activity, int itemId) {
		// The item comes from a newly built menu, so its state matches the activity at the moment
		// of the call.
		activity.onOptionsItemSelected(menu(activity).findItem(itemId));
	}

	static RoboMenu menu(MainActivity activity) {
		RoboMenu menu = new RoboMenu(activity);
		// Create and then prepare are called in that order, so prepare can set visibility and
		// checks on the items create added.
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	static void answer(int button) {
		// This acts on the most recent alert dialog. The idle afterwards lets the work posted by
		// the click run.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent nextIntent() {
		// Each call takes the next intent from the queue of started activities, so intents are
		// read in the order they were started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Turns the patch on from the main switch and waits for the install. */
	static void enablePatch(MainActivity activity) throws InterruptedException {
		activity.findViewById(R.id.main_enable_switch).performClick();
		settle();
	}
}
