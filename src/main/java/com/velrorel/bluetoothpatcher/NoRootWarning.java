/*
 * Runnable that InstallHandler posts to the UI thread when root commands were attempted without
 * root access; it shows a localized "<Warning>: <no_su_msg>" toast and, unlike the other
 * notifiers, does not log it.
 */
package com.velrorel.bluetoothpatcher;

import com.velrorel.lib.BluetoothUtils;

final class NoRootWarning implements Runnable
{
   private InstallHandler installHandler;
   
   NoRootWarning(final InstallHandler installHandler) {
      this.installHandler = installHandler;
   }
   
   @Override
   public final void run() {
      final String msg = this.installHandler.activity.getString(R.string.Warning) + ": " + this.installHandler.activity.getString(R.string.no_su_msg);
      BluetoothUtils.showToast(this.installHandler.activity, msg);
   }
}
