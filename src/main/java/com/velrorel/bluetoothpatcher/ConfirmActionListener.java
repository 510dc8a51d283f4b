package com.velrorel.bluetoothpatcher;

import android.content.DialogInterface;

import com.velrorel.lib.BluetoothUtils;

/**
 * Acts only on the positive button, passing the stored message as the search text; other buttons
 * do nothing.
 */
final class ConfirmActionListener
implements DialogInterface.OnClickListener {
  private MainActivity activity;
  private final String message;

  ConfirmActionListener(MainActivity activity, String message) {
    this.activity = activity;
    this.message  = message;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    if (which == DialogInterface.BUTTON_POSITIVE) {
      BluetoothUtils.openWebSearch(activity, message);
    }
  }
}
