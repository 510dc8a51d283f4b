/*
 * Renders the plugin list and tracks which plugin is selected. The selected package name is a
 * static field shared by every instance and the static helpers, while the highlighted row view
 * belongs to each adapter. The click and switch listeners it attaches update both, then call
 * findPlugin and showStatus here. Each row shows the plugin's icon, title and description, plus an
 * enable switch that reflects the plugin's install state and can be used only while the loader is
 * up to date.
 */
package com.velrorel.bluetoothpatcher;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import app.superuser.shell.PluginInfo;

import com.velrorel.lib.LogView;
import com.velrorel.lib.PatchInstallState;
import com.velrorel.lib.TaggedLog;

public final class PluginListAdapter extends ArrayAdapter<PluginInfo> {
   private final static TaggedLog      log             = new TaggedLog("ListAdapter");
   final MainActivity                  activity;
   final int                           highlightColor;
   /**
    * Static, so the selection outlives any single adapter. Empty means nothing is selected, and
    * findPlugin returns null for it.
    */
   static String                       selectedPackage = "";
   /**
    * Row that is currently highlighted. Listeners clear its background before highlighting
    * another, and null makes the next click refresh the status line.
    */
   View                                selectedView    = null;
   private final ArrayList<PluginInfo> plugins;

   public PluginListAdapter(final MainActivity activity, final ArrayList<PluginInfo> plugins) {
      super(activity, R.layout.list_item, plugins);
      highlightColor = activity.getResources().getColor(R.color.LightGreen);
      this.activity = activity;
      this.plugins = plugins;
   }

   /**
    * Reads the adapter from the activity's list view. Returns null when the list has no adapter or
    * the selected package is not in it.
    */
   public static PluginInfo getSelectedPlugin(final MainActivity activity) {
      final PluginListAdapter adapter = (PluginListAdapter)((ListView)activity.findViewById(R.id.listview)).getAdapter();
      if(adapter != null) {
         return adapter.findPlugin(selectedPackage);
      }
      return null;
   }

   public static final String getSelectedPackage() {
      return selectedPackage;
   }

   final void showStatus(final PatchInstallState patch, final PluginInfo appPlugin) {
      final LogView logView = activity.logView;
      final String loaderError = PatchInstaller.getInstance(activity).getLoaderError();
      if(!loaderError.isEmpty() || appPlugin == null) {
         logView.setError(0, loaderError);
      }
      else {
         final String line = appPlugin.title + " " + appPlugin.version + " ";
         final String template = patch.isInstalled() ? activity.getString(R.string.enabled) : activity.getString(R.string.disabled);
         logView.setLine(0, line + template);
      }
      logView.render();
   }

   public static final void setSelectedPackage(final String packageName) {
      selectedPackage = packageName;
   }

   /**
    * Linear search by exact package name. Null, empty or unknown names give null, and with
    * duplicates the first match wins.
    */
   final PluginInfo findPlugin(final String selectedName) {
      if(selectedName == null || selectedName.isEmpty()) {
         return null;
      }
      for(final PluginInfo app: plugins) {
         if(app.packageName.equals(selectedName)) {
            return app;
         }
      }
      return null;
   }

   public final String getSelectedLabel() {
      final PluginInfo selectedApp = this.findPlugin(selectedPackage);
      if(selectedApp != null) {
         return selectedApp.title;
      }
      return "";
   }

   @Override
   public final View getView(final int position, final View convertView, final ViewGroup parent) {
      final LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View row;
      if(convertView != null) {
         row = convertView;
      }
      else {
         // Icon and row listeners are attached only when a row is inflated. Recycled rows keep
         // theirs, and those listeners read the row tag at click time, so they still act on the
         // row's current plugin.
         row = inflater.inflate(R.layout.list_item, parent, false);
         ((ImageButton)row.findViewById(R.id.item_icon)).setOnClickListener(new ItemIconClickListener(this));
         row.setOnClickListener(new ItemRowClickListener(this));
      }
      ((Switch)row.findViewById(R.id.enable_switch)).setOnCheckedChangeListener(null);
      final PluginInfo app = this.plugins.get(position);
      row.setTag(app.packageName);
      final ImageView imageView = (ImageView)row.findViewById(R.id.item_icon);
      final Switch enableSwitch = (Switch)row.findViewById(R.id.enable_switch);
      final PatchInstallState patch = new PatchInstallState(this.activity, app.packageName, app.libName);
      // Drawing the selected plugin's row also makes it selectedView again and refreshes the
      // status line.
      if(selectedPackage.equals(app.packageName)) {
         row.setBackgroundColor(this.highlightColor);
         this.selectedView = row;
         this.showStatus(patch, app);
      }
      else {
         // This clears a highlight a recycled row may still carry from another plugin.
         row.setBackgroundColor(Color.TRANSPARENT);
      }
      // The switch listener was detached before this setChecked, so updating the switch for a
      // recycled row does not fire EnableSwitchListener and toggle a plugin; it is reattached at
      // the end.
      enableSwitch.setChecked(patch.isInstalled());
      final PatchInstaller loader = PatchInstaller.getInstance(this.activity);
      // Each row's switch is disabled unless the loader itself is up to date, whatever that
      // plugin's own state.
      enableSwitch.setEnabled(loader.isUpToDate());
      imageView.setImageDrawable(app.icon);
      ((TextView)row.findViewById(R.id.pluginName)).setText(app.title);
      ((TextView)row.findViewById(R.id.pluginExplain)).setText(app.description);
      ((Switch)row.findViewById(R.id.enable_switch)).setOnCheckedChangeListener(new EnableSwitchListener(this));
      return row;
   }
}
