/*
 * Main-thread handler for activity messages. Code 0 refreshes the state and the plugin list. Code
 * 1 runs the dependency check for the plugin named in its bundle. Code 2 polls until Bluetooth is
 * on, then dismisses the progress dialog and refreshes the state. Other codes are ignored.
 */
package com.velrorel.bluetoothpatcher;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velrorel.lib.PatchPluginInfo;
import com.velrorel.lib.BluetoothUtils;

final class UiHandler extends Handler
{
   private MainActivity activity;
   
   UiHandler(final MainActivity activity, final Looper mainLooper) {
      super(mainLooper);
      this.activity = activity;
   }
   
   @Override
   public final void handleMessage(final Message msg) {
      switch(msg.what) {
         case 0: {
            activity.refreshState();
            activity.refreshPluginList();
            break;
         }
         case 1: {
            final Bundle bundle = msg.getData();
            final String packageName = bundle.getString("packageName");
            final PatchPluginInfo pluginInfo = new PatchPluginInfo(activity, packageName);
            // InstallHandler sends code 1 with the package name and the service id as appName; the
            // required-app lists are read again from the package here.
            activity.checkDependencies(bundle.getString("appName"), pluginInfo.requiredApps, pluginInfo.pairedRequiredApps, true);
            break;
         }
         case 2: {
            if(!BluetoothUtils.isBluetoothEnabled()) {
               // While Bluetooth is still off, this checks again (code 2) after 500 ms. The dialog
               // stays open until Bluetooth is on.
               this.sendMessageDelayed(this.obtainMessage(2), 500L);
               break;
            }
            activity.progressDialog.dismiss();
            activity.refreshState();
            break;
         }
      }
   }
}
