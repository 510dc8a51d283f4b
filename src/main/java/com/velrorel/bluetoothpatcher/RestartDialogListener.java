/*
 * Handles the answer to the BlueBorne dialog. Any button clears the shown flag; the positive
 * button enables the BlueBorne patch through MainActivity, and any other button disables it on the
 * current patch.
 */
package com.velrorel.bluetoothpatcher;

import android.content.DialogInterface;

final class RestartDialogListener
implements DialogInterface.OnClickListener {
  private MainActivity activity;

  RestartDialogListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    this.activity.blueBorneDialogShown = false;
    if (which == DialogInterface.BUTTON_POSITIVE) {
      MainActivity.enableBlueBornePatch(this.activity, true);
    } else {
      this.activity.patchManager.getPatch().setBlueBornePatchEnabled(false);
    }
  }
}
