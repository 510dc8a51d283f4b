/*
 * Starts MainActivity under Robolectric after StandInPhone.install has run. It then prints the log
 * view, the main switch state, each plugin row and each alert dialog still showing to standard
 * output. The test classes also call start to bring the activity up on their own phone.
 */
package com.velrorel.bluetoothpatcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.velrorel.host.StandInPhone;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app on the Robolectric host and prints what its screen shows. Not a test: main runs
 * it through JUnit only to get a Robolectric sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	public static void main(String[] args) {
		// JUnitCore runs show inside the Robolectric sandbox. Each failure's stack trace goes to
		// stderr, and the exit code is 1 when any failure was recorded.
		Result result = new JUnitCore().run(AppStart.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** MainActivity through create, start and resume, as the phone shows it. */
	public static MainActivity start() {
		// visible attaches the activity's window, so the list lays out its rows before they are
		// read.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
		// Idling the main looper runs the work the activity posted during its lifecycle, so the
		// views are filled before anything reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void show() throws Exception {
		StandInPhone.install(RuntimeEnvironment.getApplication());
		MainActivity activity = start();
		System.out.println("== Log view ==\n" + ((TextView) activity.findViewById(R.id.context_info)).getText());
		Switch main = (Switch) activity.findViewById(R.id.main_enable_switch);
		System.out.println("== Main switch: " + (main.isChecked() ? "on" : "off") + (main.isEnabled() ? ", enabled" : ", disabled"));
		ListView list = (ListView) activity.findViewById(R.id.listview);
		System.out.println("== Plugins ==");
		// Only rows the ListView has laid out as children are printed.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			Switch s = (Switch) row.findViewById(R.id.enable_switch);
			System.out.println("* " + ((TextView) row.findViewById(R.id.pluginName)).getText() + " [" + (s.isChecked() ? "on" : "off")
					+ (s.isEnabled() ? "" : ", disabled") + "]: " + ((TextView) row.findViewById(R.id.pluginExplain)).getText());
		}
		// The isShowing check skips dialogs that were shown and have since closed.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof AlertDialog)
				System.out.println("== Dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " ==\n" + shadowOf((AlertDialog) dialog).getMessage());
		}
	}
}
