/*
 * Installs the loader off the UI thread, then dismisses the progress dialog and sends state
 * message 0 to MainActivity.
 */
package com.velrorel.bluetoothpatcher;

final class PatchThread
extends Thread {
  private MainActivity activity;

  PatchThread(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    activity.patchManager.installLoader(activity);
    activity.progressDialog.dismiss();
    MainActivity.sendStateMessage(activity, 0);
  }
}
