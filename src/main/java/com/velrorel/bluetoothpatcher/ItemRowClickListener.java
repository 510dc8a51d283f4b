/*
 * Handles a tap on a whole plugin row. It moves the highlight from the previously selected row to
 * this one, records the row's package as the selected package, and redraws the status line when
 * the selection changed.
 */
package com.velrorel.bluetoothpatcher;

import android.graphics.Color;
import android.view.View;

import app.superuser.shell.PluginInfo;

import com.velrorel.lib.PatchInstallState;

final class ItemRowClickListener implements View.OnClickListener
{
   private PluginListAdapter adapter;

   ItemRowClickListener(final PluginListAdapter adapter) {
      this.adapter = adapter;
   }

   @Override
   public final void onClick(final View v) {
      if(this.adapter.selectedView != null) {
         this.adapter.selectedView.setBackgroundColor(Color.TRANSPARENT);
      }
      v.setBackgroundColor(this.adapter.highlightColor);
      final String name = (String)v.getTag();
      // The selection counts as changed when another package was tapped or no row was selected
      // before; tapping the selected row again only re-highlights it.
      if(!name.equals(PluginListAdapter.selectedPackage) || this.adapter.selectedView == null) {
         PluginListAdapter.selectedPackage = name;
         final PluginInfo selectedApp = this.adapter.findPlugin(name);
         if(selectedApp != null) {
            final PatchInstallState patch = new PatchInstallState(this.adapter.activity, selectedApp.packageName, selectedApp.libName);
            this.adapter.showStatus(patch, selectedApp);
         }
      }
      this.adapter.selectedView = v;
   }
}
