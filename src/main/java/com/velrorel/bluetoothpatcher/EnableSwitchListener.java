/*
 * Handles a flip of a plugin row's enable switch. It first makes the switch's row the selected,
 * highlighted row, refreshing the status line when the selection changes. If the selected plugin
 * is installed, it then asks the activity to turn that plugin on or off.
 */
package com.velrorel.bluetoothpatcher;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import app.superuser.shell.PluginInfo;

import com.velrorel.lib.PatchInstallState;

final class EnableSwitchListener implements CompoundButton.OnCheckedChangeListener
{
   private PluginListAdapter adapter;
   
   EnableSwitchListener(final PluginListAdapter adapter) {
      this.adapter = adapter;
   }
   
   @Override
   public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
      // The switch's parent is the row, whose tag holds the package name set in
      // PluginListAdapter.getView.
      final ViewGroup row = (ViewGroup)buttonView.getParent();
      if(this.adapter.selectedView != null) {
         this.adapter.selectedView.setBackgroundColor(Color.TRANSPARENT);
      }
      row.setBackgroundColor(this.adapter.highlightColor);
      final String name = (String)row.getTag();
      // Status is redrawn only when another package is picked or no row was selected yet; flipping
      // the switch on the row that is already selected skips showStatus.
      if(!name.equals(PluginListAdapter.selectedPackage) || this.adapter.selectedView == null) {
         PluginListAdapter.selectedPackage = name;
         final PluginInfo selectedApp = this.adapter.findPlugin(name);
         if(selectedApp != null) {
            final PatchInstallState patch = new PatchInstallState(this.adapter.activity, selectedApp.packageName, selectedApp.libName);
            this.adapter.showStatus(patch, selectedApp);
         }
      }
      this.adapter.selectedView = row;
      final PluginInfo selectedApp = this.adapter.findPlugin(PluginListAdapter.selectedPackage);
      // Only plugins in the installed state reach togglePlugin; for any other state the switch
      // change only moves the selection.
      if(selectedApp != null && selectedApp.state == PluginState.installed) {
         this.adapter.activity.togglePlugin(selectedApp.title, selectedApp.packageName, isChecked);
      }
   }
}
