package com.velrorel.bluetoothpatcher;

import android.content.DialogInterface;

import com.velrorel.lib.BluetoothUtils;

/**
 * Acts only on the positive button, passing the stored package name to openMarketPage; other
 * buttons do nothing.
 */
final class ConfirmOpenListener
implements DialogInterface.OnClickListener {
  private MainActivity activity;
  private final String packageName;

  ConfirmOpenListener(MainActivity activity, String packageName) {
    this.activity = activity;
    this.packageName = packageName;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    if (which == DialogInterface.BUTTON_POSITIVE) {
      BluetoothUtils.openMarketPage(activity, packageName);
    }
  }
}
