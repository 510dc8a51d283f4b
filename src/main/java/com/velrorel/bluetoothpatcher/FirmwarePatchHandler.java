/*
 * Applies a stored on/off choice to a bound plugin service. When the message's what is 1, it sets
 * the remote runtimeFirmwarePatch option to 1 or 0, and a RemoteException is only printed. After
 * the switch, for any what value, it unbinds the proxy and quits the worker thread.
 */
package com.velrorel.bluetoothpatcher;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.velrorel.lib.PluginServiceProxy;

final class FirmwarePatchHandler extends Handler
{
  private final boolean enabled;
  private MainActivity activity;
  private final HandlerThread worker;

  FirmwarePatchHandler(MainActivity activity, Looper looper, boolean enabled, HandlerThread worker)
  {
    super(looper);
    this.activity = activity;
    this.enabled = enabled;
    this.worker = worker;
  }

  @Override
  public final void handleMessage(Message message)
  {
    PluginServiceProxy proxy = (PluginServiceProxy)message.obj;
    switch (message.what)
    {
    case 1:
      try
      {
        proxy.remote.setOption("runtimeFirmwarePatch", this.enabled ? 1 : 0);
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
    }
    proxy.unbind(this.activity);
    this.worker.quit();
  }
}
