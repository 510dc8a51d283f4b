/*
 * Collects debug information once a plugin service bind has been attempted, and hands it to a
 * support email. It does this on the looper it is given. When the message's what is 1, it builds
 * the text from the log header, PatchInstaller's report, the plugin's id, the running version
 * reported by the native side, and the plugin's own debug log. After the switch, for any what
 * value, it unbinds the proxy, quits the worker thread and dismisses the activity's progress
 * dialog.
 */
package com.velrorel.bluetoothpatcher;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.velrorel.lib.N;
import com.velrorel.lib.PluginServiceProxy;
import com.velrorel.lib.BluetoothUtils;

final class DebugInfoHandler extends Handler
{
  private MainActivity activity;
  private final int btIndex;
  private final String logHeader;
  private final HandlerThread worker;

  DebugInfoHandler(MainActivity activity, Looper looper, String logHeader, int btIndex, HandlerThread worker)
  {
    super(looper);
    this.activity = activity;
    this.logHeader = logHeader;
    this.btIndex = btIndex;
    this.worker = worker;
  }

  @Override
  public final void handleMessage(Message message)
  {
    PluginServiceProxy proxy = (PluginServiceProxy)message.obj;
    switch (message.what)
    {
    case 1:
      String report = PatchInstaller.getInstance(this.activity).buildReport(this.activity);
      // Stays empty if the remote call throws, so the email is still sent without the plugin log.
      String pluginLog = "";
      try
      {
        pluginLog = proxy.remote.getDebugLog();
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
      StringBuilder builder = new StringBuilder();
      builder.append(this.logHeader).append("____________\n").append(report).append("\n____________\n").append(proxy.getId()).append(" log:\n____________\n");
      String runningVersion = N.getBtPatchRunningVersion(this.btIndex);
      builder.append("\nRunning ").append(proxy.getId()).append(" plugin: ");
      // A null or empty version is reported as Not loaded rather than printed.
      if ((runningVersion == null) || (runningVersion.isEmpty()))
        builder.append("Not loaded\n");
      else
        builder.append(runningVersion).append("\n");
      builder.append(pluginLog);
      BluetoothUtils.sendSupportEmail(this.activity, proxy.getId() + " Debug Info", builder.toString());
    }
    proxy.unbind(this.activity);
    this.worker.quit();
    this.activity.progressDialog.dismiss();
  }
}
