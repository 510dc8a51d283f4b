/*
 * Handler that, on message code 1 carrying a PluginServiceProxy, enables or disables one plugin
 * package. While enabling, it copies the plugin library into place with root commands when the
 * installed copy differs, and asks the activity's handler (code 1) to check required apps. In
 * every case it then restarts the Bluetooth stack and stores the "app" flag through the remote
 * service. Whatever the message code, it then unbinds the proxy, quits the worker HandlerThread,
 * dismisses the progress dialog and sends state message 0.
 */
package com.velrorel.bluetoothpatcher;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import com.velrorel.lib.PatchInstallState;
import com.velrorel.lib.PatchPluginInfo;
import com.velrorel.lib.PluginServiceProxy;

final class InstallHandler extends Handler
{
   MainActivity      activity;
   private final String        packageName;
   private final boolean       enableFlag;
   private final HandlerThread thread;
   private final String        appLabel;
   
   InstallHandler(final MainActivity activity, final Looper mainLooper, final String packageName, final boolean enableFlag, final HandlerThread thread, final String appLabel) {
      super(mainLooper);
      this.activity = activity;
      this.packageName = packageName;
      this.enableFlag = enableFlag;
      this.thread = thread;
      this.appLabel = appLabel;
   }
   
   @Override
   public final void handleMessage(final Message msg) {
      // msg.obj must be a PluginServiceProxy for every message code, because it is unbound after
      // the switch.
      final PluginServiceProxy proxy = (PluginServiceProxy)msg.obj;
      switch(msg.what) {
         case 1: {
            final PatchPluginInfo appInfo = new PatchPluginInfo(activity, packageName);
            final PatchInstallState patch = new PatchInstallState(activity, packageName, appInfo.pluginLibName);
            final List<String> commands = new ArrayList<String>();
            if(enableFlag) {
               // Copies run only when the installed library differs from the packaged one. The
               // library goes first into the app-lib path, then gets chmod, then is copied from
               // there into the shared folder, so the shared copy matches the installed file.
               if(patch.isFileDifferent()) {
                  final String path = patch.appFolder.getAppLibPath();
                  commands.add("cp -f " + patch.appFolder.getLibPath() + " " + path);
                  commands.add("chmod 755 /data/app-lib/libz2_bt_*");
                  commands.add("cp -f " + path + " " + patch.sharedFolder.getFilePath());
               }
               // The dependency check is requested only while enabling, and only when the plugin
               // lists required or paired required apps. The bundle carries the package name and
               // the proxy's id as appName.
               if(appInfo.requiredApps.length > 0 || appInfo.pairedRequiredApps.length > 0) {
                  final Message reply = activity.handler.obtainMessage(1);
                  final Bundle bundle = new Bundle();
                  bundle.putString("packageName", packageName);
                  bundle.putString("appName", proxy.getId());
                  reply.setData(bundle);
                  activity.handler.sendMessage(reply);
               }
            }
            // Commands are queued only when enabling a changed library. The true flag makes
            // runRootCommands wrap them in read-write and read-only remounts.
            if(commands.size() > 0) {
               PatchInstaller.runRootCommands(commands, true);
               // The no-root warning is shown after the attempt, when the activity reports no root
               // access.
               if(!activity.isRootAvailable()) {
                  activity.runOnUiThread(new NoRootWarning(this));
               }
            }
            // If the stack could not be restarted, the user is told on the UI thread to restart
            // the device.
            if(!PatchInstaller.restartBluetoothStack()) {
               activity.runOnUiThread(new RestartNotifier(this, enableFlag, appLabel));
            }
            try {
               // The flag is written as 1 or 0. A RemoteException is only printed, so the cleanup
               // below still runs.
               proxy.remote.setFlag("app", enableFlag ? 1 : 0);
            }
            catch(RemoteException e) {
               e.printStackTrace();
            }
            break;
         }
      }
      // This cleanup runs for any msg.what, so the worker thread ends and the dialog closes even
      // for codes other than 1.
      proxy.unbind(activity);
      thread.quit();
      activity.progressDialog.dismiss();
      MainActivity.sendStateMessage(activity, 0);
   }
}
