package com.velrorel.bluetoothpatcher;

import android.content.DialogInterface;

import com.velrorel.lib.BluetoothUtils;

/**
 * Acts only on the positive button, passing the stored search text to openWebSearch; other buttons
 * do nothing.
 */
final class ConfirmActionListener
implements DialogInterface.OnClickListener {
  private MainActivity activity;
  private final String searchText;

  ConfirmActionListener(MainActivity activity, String searchText) {
    this.activity = activity;
    this.searchText = searchText;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    if (which == DialogInterface.BUTTON_POSITIVE) {
      BluetoothUtils.openWebSearch(activity, searchText);
    }
  }
}
