/*
 * Forwards each checked-state change of a compound button to MainActivity.onPatchSwitchChanged,
 * along with the activity it was built with and the new checked value.
 */
package com.velrorel.bluetoothpatcher;

import android.widget.CompoundButton;

final class BackgroundToggleListener
implements CompoundButton.OnCheckedChangeListener {
  private MainActivity activity;

  BackgroundToggleListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onCheckedChanged(CompoundButton button, boolean checked) {
    MainActivity.onPatchSwitchChanged(activity, checked);
  }
}
