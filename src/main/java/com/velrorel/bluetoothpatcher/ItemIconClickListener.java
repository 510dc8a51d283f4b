/*
 * Handles a tap on a plugin row's icon. It selects and highlights the icon's parent row the same
 * way the row listener does. Then it acts on the plugin's state: it launches an installed plugin
 * that has a launch activity, opens the store page for one released but not installed, or starts a
 * support email to join beta testing for an incoming release.
 */
package com.velrorel.bluetoothpatcher;

import android.graphics.Color;
import android.view.View;

import app.superuser.shell.PluginInfo;

import com.velrorel.lib.PatchInstallState;
import com.velrorel.lib.PatchPluginInfo;
import com.velrorel.lib.BluetoothUtils;

final class ItemIconClickListener implements View.OnClickListener
{
   private PluginListAdapter adapter;

   ItemIconClickListener(final PluginListAdapter adapter) {
      this.adapter = adapter;
   }

   @Override
   public final void onClick(final View v) {
      // The icon's parent is the row, which carries the package name as its tag.
      final View row = (View)v.getParent();
      if(this.adapter.selectedView != null) {
         this.adapter.selectedView.setBackgroundColor(Color.TRANSPARENT);
      }
      row.setBackgroundColor(this.adapter.highlightColor);
      final String name = (String)row.getTag();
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
      if(selectedApp != null) {
         // Each state maps to at most one action. Removed plugins, and installed ones without a
         // launch activity, are only selected.
         if(selectedApp.state == PluginState.installed) {
            final PatchPluginInfo pluginInfo = new PatchPluginInfo(this.adapter.activity, selectedApp.packageName);
            if(pluginInfo.hasLaunchActivity) {
               BluetoothUtils.launchPackage(this.adapter.activity, selectedApp.packageName, "launch");
            }
         }
         else if(selectedApp.state == PluginState.releasedNotInstalled) {
            BluetoothUtils.openMarketPage(this.adapter.activity, selectedApp.packageName);
         }
         else if(selectedApp.state == PluginState.incomingRelease) {
            BluetoothUtils.sendSupportEmail(this.adapter.activity, "Join beta testing of " + selectedApp.title, "");
         }
      }
   }
}
