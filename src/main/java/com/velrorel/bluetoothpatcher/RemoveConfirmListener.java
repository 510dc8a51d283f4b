package com.velrorel.bluetoothpatcher;

import android.content.DialogInterface;

import com.velrorel.lib.BluetoothUtils;

final class RemoveConfirmListener implements DialogInterface.OnClickListener
{
   private MainActivity activity;
   private final String packageName;
   
   RemoveConfirmListener(final MainActivity activity, final String packageName) {
      this.activity = activity;
      this.packageName = packageName;
   }
   
   @Override
   public final void onClick(final DialogInterface dialog, final int which) {
      // Only the positive button opens the store page; any other button does nothing here.
      if(which == DialogInterface.BUTTON_POSITIVE) {
         BluetoothUtils.openMarketPage(this.activity, this.packageName);
      }
   }
}
