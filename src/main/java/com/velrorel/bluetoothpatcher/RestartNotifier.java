/*
 * Runnable that InstallHandler posts to the UI thread when the Bluetooth stack could not be
 * restarted. It shows and logs a message of the form "<appLabel> <Enabling or Disabling>.
 * <restart_device>", chosen by the enable flag.
 */
package com.velrorel.bluetoothpatcher;

import com.velrorel.lib.BluetoothUtils;

final class RestartNotifier implements Runnable
{
   private InstallHandler installHandler;
   private final boolean  enable;
   private final String   appLabel;
   
   RestartNotifier(final InstallHandler installHandler, final boolean enable, final String appLabel) {
      this.installHandler = installHandler;
      this.enable = enable;
      this.appLabel = appLabel;
   }
   
   @Override
   public final void run() {
      final String msg = this.appLabel + " " + (this.enable ? this.installHandler.activity.getString(R.string.Enabling) : this.installHandler.activity.getString(R.string.Disabling)) + ". " + this.installHandler.activity.getString(R.string.restart_device);
      BluetoothUtils.showToast(this.installHandler.activity, msg);
      this.installHandler.activity.logView.addInfo(msg);
   }
}
