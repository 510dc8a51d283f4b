/*
 * Runnable that PatchInstaller.enablePatch posts to the UI thread; it builds a localized
 * "Bluetooth patch <Enabling>. <restart_device>" message and shows it as a toast and as an info
 * line in the activity's log view.
 */
package com.velrorel.bluetoothpatcher;

import com.velrorel.lib.BluetoothUtils;

final class EnablingNotifier implements Runnable
{
   private final MainActivity activity;
   
   EnablingNotifier(final PatchInstaller patchInstaller, final MainActivity activity) {
      this.activity = activity;
   }
   
   @Override
   public final void run() {
      final String msg = "Bluetooth patch " + this.activity.getString(R.string.Enabling) + ". " + this.activity.getString(R.string.restart_device);
      BluetoothUtils.showToast(this.activity, msg);
      this.activity.logView.addInfo(msg);
   }
}
