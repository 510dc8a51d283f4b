/*
 * On the positive button, dismisses the dialog and removes the loader. Only if uninstallLoader
 * returns true does it start uninstalling this app's own package; other buttons do nothing.
 */
package com.velrorel.bluetoothpatcher;

import android.content.DialogInterface;

import com.velrorel.lib.BluetoothUtils;

final class RestartPromptListener
implements DialogInterface.OnClickListener {
  private MainActivity activity;
  RestartPromptListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    if (which == DialogInterface.BUTTON_POSITIVE) {
      dialog.dismiss();
      if (activity.patchManager.uninstallLoader(activity)) {
        BluetoothUtils.uninstallPackage(activity, activity.getPackageName());
      }
    }
  }
}
