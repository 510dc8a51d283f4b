/*
 * Installs, removes, checks and reports on the Bluetooth patch library and the plugin libraries by
 * building shell command lists and running them through a root shell. A lazily created singleton
 * holds the patch state for this app's own library and the last loader error. installLoader and
 * uninstallLoader build their lists, run them with remounts, and set the shared "app" flag through
 * enablePatch or disablePatch. Those two restart the Bluetooth stack and post a notifier to the UI
 * thread when the restart fails or on Nougat or later. The static helpers are also used by
 * InstallHandler.
 */
package com.velrorel.bluetoothpatcher;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import app.superuser.shell.PluginInfo;
import app.superuser.shell.RootShell;

import com.velrorel.lib.AppFolder;
import com.velrorel.lib.DeviceInfo;
import com.velrorel.lib.LibPaths;
import com.velrorel.lib.N;
import com.velrorel.lib.PatchInstallState;
import com.velrorel.lib.PatchPluginInfo;
import com.velrorel.lib.SharedFolder;
import com.velrorel.lib.TaggedLog;
import com.velrorel.lib.BluetoothUtils;

public final class PatchInstaller
{
   static final private TaggedLog      log = new TaggedLog("LoaderInstall");
   private static PatchInstaller       instance;
   /**
    * State of this app's own library, libz2_bt_patch.so, under the app's package name.
    */
   private final PatchInstallState     patch;
   /**
    * An empty string means no error. It is set by installLoader and uninstallLoader and read by
    * buildReport and PluginListAdapter.showStatus.
    */
   private String                      loaderError;
   
   private PatchInstaller(final Context context) {
      this.loaderError = "";
      this.patch = new PatchInstallState(context, "com.velrorel.bluetoothpatcher", "libz2_bt_patch.so");
   }
   
   /**
    * Synchronized so that concurrent first calls build only one instance; the Context from the
    * first call is the one the patch state is built with.
    */
   public static synchronized PatchInstaller getInstance(final Context context) {
      if(PatchInstaller.instance == null) {
         DeviceInfo.checkDevice();
         instance = new PatchInstaller(context);
         final PatchInstallState patch = instance.patch;
         // The version file is written only when the shared data directory is newly created, so an
         // existing directory keeps the version it already records.
         if(!BluetoothUtils.fileExists(patch.sharedFolder.getDataDir())) {
            BluetoothUtils.makeDirectory(patch.sharedFolder.getDataDir());
            patch.sharedFolder.writeVersion();
         }
         if(!BluetoothUtils.fileExists(patch.appFolder.getFilesPath())) {
            BluetoothUtils.makeDirectory(patch.appFolder.getFilesPath());
         }
      }
      return PatchInstaller.instance;
   }
   
   // Runs the commands as root, optionally wrapped in read-write remounts of the system partitions
   public static String runRootCommands(List<String> commands, final boolean addRemount) {
      // The returned string is empty when root is available; without root, no command runs and the
      // caller gets the failure text.
      String error = "";
      boolean isRootAvailable = PluginInfo.isSuAvailable();
      if(!isRootAvailable) {
         error += "Failed, cannot get root permission!";
      }
      
      // With addRemount, the commands are placed between read-write and read-only remounts, and on
      // Nougat or later /vendor is remounted too. For example, two commands become six lines on
      // Nougat or later (two rw, the two commands, two ro) and four lines before it.
      if(addRemount) {
         List<String> newList = new ArrayList<String>();
         if(DeviceInfo.isNougatOrLater()) {
            newList.add("sleep 1 && mount -o rw,remount /system && sleep 2");
            newList.add("sleep 1 && mount -o rw,remount /vendor && sleep 2");
            newList.addAll(commands);
            newList.add("sleep 1 && mount -o ro,remount /system");
            newList.add("sleep 1 && mount -o ro,remount /vendor");
         }
         else {
            newList.add("sleep 1 && mount -rw -o remount /system && sleep 2");
            newList.addAll(commands);
            newList.add("sleep 1 && mount -ro -o remount /system");
         }
         commands = newList;
      }
      if(isRootAvailable && commands != null && commands.size() > 0) {
         RootShell.execute("su", commands.toArray(new String[commands.size()]), null, false);
      }
      return error;
   }
   
   /**
    * For each installed plugin, queues a copy of its packaged library into its app-lib path, a
    * chmod 755, and a copy from there into its shared folder: the sdcard path when useSdcard is
    * set, else the data path.
    */
   private static void addPluginCommands(final MainActivity activity, final List<String> commands, final boolean useSdcard) {
      final List<PackageInfo> plugins = BluetoothUtils.getInstalledPlugins(activity);
      for(final PackageInfo packageInfo: plugins) {
         final PatchPluginInfo pluginInfo = new PatchPluginInfo(activity, packageInfo.packageName);
         final PatchInstallState pluginState = new PatchInstallState(activity, packageInfo.packageName, pluginInfo.pluginLibName);
         final String path = pluginState.appFolder.getAppLibPath();
         commands.add("cp -f " + pluginState.appFolder.getLibPath() + " " + path);
         commands.add("chmod 755 " + path);
         final SharedFolder share = pluginState.sharedFolder;
         commands.add("cp -f " + path + " " + (useSdcard ? share.getSdcardFilePath() : share.getFilePath()));
      }
   }
   
   /**
    * Queues read-write remounts of /system and /vendor only, with no matching read-only remounts.
    */
   public static void addRemountCommands(final List<String> commands) {
      commands.add("mount -o rw,remount /system && sleep 1");
      commands.add("mount -o rw,remount /vendor && sleep 1");
   }
   
   /**
    * Returns true when a restart was started. On affected devices, that means disabling an adapter
    * that is present and enabled. Otherwise it means N.killBtProcess() returning true or, failing
    * that, sending the kill command through su. The su route counts as success once the command is
    * sent, whatever it outputs.
    */
   public static boolean restartBluetoothStack() {
      boolean result = false;
      if(DeviceInfo.isAffectedDevice()) {
         final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
         if(adapter != null && adapter.isEnabled()) {
            if(adapter.disable()) {
               result = true;
            }
         }
      }
      else {
         if(N.killBtProcess()) {
            result = true;
         }
         else if(PluginInfo.isSuAvailable()) {
            final List<String> commands = new ArrayList<String>();
            commands.add(BluetoothUtils.getKillBluetoothCommand());
            runRootCommands(commands, false);
            result = true;
         }
      }
      return result;
   }
   
   public final PatchInstallState getPatch() {
      return this.patch;
   }
   
   /**
    * Queues echo-based shell checks. They print whether the firmware path exists, whether it and
    * the shared sdcard copy match this app's packaged library, and the same two comparisons for
    * each installed plugin.
    */
   public final void addCheckCommands(final MainActivity activity, final List<String> commands) {
      final AppFolder appFolder = patch.appFolder;
      commands.add("echo \"Checking Bluetooth+ patch...\"");
      final String src = appFolder.getLibPath();
      // The existence check uses test -f; the following lines use cmp, whose exit status is zero
      // only when both files have identical contents.
      commands.add(String.format("if [ -f %s ] ; then echo \"Found Bluetooth+ patch in system!\" ; else echo \"Error, Bluetooth+ patch does NOT exist in system!\" ; fi", LibPaths.firmwarePath));
      commands.add(String.format("if cmp %s %s ; then echo \"Bluetooth+ patch installed OK in system!\" ; else echo \"Error, Bluetooth+ patch is NOT installed or updated in system!\" ; fi", LibPaths.firmwarePath, src));
      commands.add(String.format("if cmp %s %s ; then echo \"Bluetooth+ patch installed OK in share folder!\" ; else echo \"Error, Bluetooth+ patch is NOT installed or updated in share folder!\" ; fi", patch.sharedFolder.getSdcardFilePath(), src));
      final List<PackageInfo> plugins = BluetoothUtils.getInstalledPlugins(activity);
      final PackageManager packageManager = activity.getPackageManager();
      for(final PackageInfo packageInfo: plugins) {
         final PatchPluginInfo info = new PatchPluginInfo(activity, packageInfo.packageName);
         final PatchInstallState state = new PatchInstallState(activity, packageInfo.packageName, info.pluginLibName);
         final String dst = state.appFolder.getAppLibPath();
         String applicationLabel = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
         if(BluetoothUtils.isNullOrEmpty(applicationLabel)) {
            applicationLabel = packageInfo.packageName;
         }
         // the label ends up inside a double-quoted shell string, so shell metacharacters are escaped
         applicationLabel = applicationLabel.replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$").replace("`", "\\`");
         // Single quotes stay literal inside the double-quoted echo text. For example, the label
         // Foo "X" is written as 'Foo \"X\"' in the command and printed as 'Foo "X"'.
         final String name = "'" + applicationLabel + "'";
         final String src2 = state.appFolder.getLibPath();
         commands.add(String.format("if cmp %s %s ; then echo \"Bluetooth+ plugin for %s installed OK in system!\" ; else echo \"Error, Bluetooth+ plugin for %s is NOT installed or updated in system!\" ; fi", dst, src2, name, name));
         commands.add(String.format("if cmp %s %s ; then echo \"Bluetooth+ plugin for %s installed OK in share folder!\" ; else echo \"Error, Bluetooth+ plugin for %s is NOT installed or updated in share folder!\" ; fi", state.sharedFolder.getSdcardFilePath(), src2, name, name));
      }
   }
   
   /**
    * Returns true only when the firmware path check reports no error, the root commands report
    * none, and the patch is enabled; loaderError keeps the failure text.
    */
   final boolean installLoader(final MainActivity activity) {
      boolean result = false;
      this.loaderError = "";
      final List<String> commands = new ArrayList<String>();
      // A non-empty result from checkFileUsage becomes the error and stops the install before any
      // command is queued.
      this.loaderError = BluetoothUtils.checkFileUsage(LibPaths.firmwarePath);
      // Remounting is left to runRootCommands, and the shared copy goes to the data folder,
      // not sdcard.
      if(this.loaderError.isEmpty() && addInstallCommands(activity, commands, false, false)) {
         this.loaderError = runRootCommands(commands, true);
         // enablePatch always returns true, so success here rests on runRootCommands.
         if(this.loaderError.isEmpty() && this.enablePatch(activity)) {
            result = true;
         }
      }
      return result;
   }
   
   /**
    * Queues the full install. It clears the old hidden data folder and makes sure the vendor hw
    * and app-lib directories exist. It replaces the firmware path with a symlink to the library
    * copied into app-lib, copies the firmware file into the shared folder, and then adds each
    * plugin's commands. It always returns true.
    */
   public final boolean addInstallCommands(final MainActivity activity, final List<String> commands, final boolean addRemount, final boolean useSdcard) {
      final AppFolder appFolder = patch.appFolder;
      final SharedFolder sharedFolder = patch.sharedFolder;
      commands.add("rm -rf /data/data/.velrorel.bt_patch/");
      commands.add("mkdir -p /system/vendor/lib/hw/ ; chmod 755 /system/vendor/lib/hw/");
      commands.add("mkdir -p /data/app-lib/ ; chmod 755 /data/app-lib/");
      final String src = appFolder.getLibPath();
      final String dst = appFolder.getAppLibPath();
      // The old firmware entry is removed first so that ln -s can create the link in its place.
      commands.add("rm -f " + LibPaths.firmwarePath);
      commands.add("cp -f " + src + " " + dst);
      commands.add("chmod 755 " + dst);
      commands.add("ln -s " + dst + " " + LibPaths.firmwarePath);
      final String path = useSdcard ? sharedFolder.getSdcardFilePath() : sharedFolder.getFilePath();
      // cp follows the symlink given as its source, so the shared folder receives the library's
      // contents rather than a link.
      commands.add("cp -f " + LibPaths.firmwarePath + " " + path);
      addPluginCommands(activity, commands, useSdcard);
      return true;
   }
   
   /**
    * Queues removal of the firmware link (only when N.isSymlink(firmwarePath) is true), of every
    * libz2_bt_* file in the vendor hw folder and in app-lib, and of the shared directory's
    * entries. useSdcard picks the sdcard directory over the data directory. It always returns
    * true.
    */
   public final boolean addRemoveCommands(final List<String> commands, final boolean addRemount, final boolean useSdcard) {
      if(N.isSymlink(LibPaths.firmwarePath)) {
         commands.add("rm " + LibPaths.firmwarePath);
      }
      commands.add("rm -f " + "/system/vendor/lib/hw/" + "libz2_bt_*");
      commands.add("rm -f " + LibPaths.getAppLibPath("libz2_bt_*"));
      final SharedFolder s = this.patch.sharedFolder;
      commands.add("rm -rf " + (useSdcard ? s.getSdcardDir() : s.getDataDir()) + "*");
      return true;
   }
   
   public final String getLoaderError() {
      return this.loaderError;
   }
   
   /**
    * Builds a multi-line diagnostic text. It covers the version, the stack and device build
    * fields, and the hardware sku and CM version lines only when those properties are non-empty.
    * It adds the patch link and library state, root and superuser info, the install script's
    * contents from external storage, the last loader error, and, for each plugin, its flags and
    * library state.
    */
   public final String buildReport(final Context context) {
      final StringBuilder report = new StringBuilder();
      final PatchInstallState patch = this.patch;
      report.append("\nBluetooth+ version: " + patch.sharedFolder.readVersion());
      report.append("\nBluetooth stack: " + N.getBtStackName());
      report.append("\nManufacture: " + Build.MANUFACTURER);
      report.append("\nModel: " + Build.MODEL);
      report.append("\nHardware: " + Build.HARDWARE);
      if(!BluetoothUtils.isNullOrEmpty(N.getSysProp("ro.boot.hardware.sku"))) {
         report.append("\nHardware sku: " + N.getSysProp("ro.boot.hardware.sku"));
      }
      report.append("\nBoard: " + Build.BOARD);
      report.append("\nProduct name: " + Build.PRODUCT);
      report.append("\nBrand: " + Build.BRAND);
      report.append("\nBootloader: " + Build.BOOTLOADER);
      report.append("\nBuild release: " + Build.VERSION.RELEASE);
      report.append("\nBuild version: " + Build.DISPLAY);
      report.append("\nBuild Host: " + Build.HOST);
      final String cmVer = N.getSysProp("ro.cm.display.version");
      if(!BluetoothUtils.isNullOrEmpty(cmVer)) {
         report.append("\nCM version: " + cmVer);
      }
      report.append("\nPatch link " + LibPaths.firmwarePath + " -> " + N.readSymlink(LibPaths.firmwarePath));
      report.append(patch.isLibMissing() ? " need update" : " updated");
      report.append("\nPatch lib " + patch.appFolder.getAppLibPath() + " : " + (BluetoothUtils.fileExists(patch.appFolder.getAppLibPath()) ? "exist" : "NOT exist"));
      report.append(patch.isFileDifferent() ? " need update" : " updated");
      report.append("\nSu binary exist: " + BluetoothUtils.isRooted());
      report.append("\nSuper user app: " + BluetoothUtils.getSuperUserInfo(context));
      final String scriptName = BluetoothUtils.getExternalStoragePath() + "bt_patch_install";
      report.append("\nInstall script: " + scriptName + "\n" + BluetoothUtils.readTextFile(scriptName));
      report.append("\nLoader install error: " + this.loaderError + "\nPlugin install state:");
      final List<PackageInfo> plugins = BluetoothUtils.getInstalledPlugins(context);
      for(final PackageInfo packageInfo: plugins) {
         final PatchPluginInfo pluginInfo = new PatchPluginInfo(context, packageInfo.packageName);
         final PatchInstallState pluginState = new PatchInstallState(context, packageInfo.packageName, pluginInfo.pluginLibName);
         report.append("\n" + packageInfo.packageName + "-" + pluginInfo.pluginLibName + ":");
         report.append("\n    app enabled: " + pluginState.sharedFolder.isEnabled("app"));
         // The runtimeFirmwarePatch flag is listed only for plugins that declare a firmware patch.
         if(pluginInfo.hasFirmwarePatch) {
            report.append("\n    runtimeFirmwarePatch:" + pluginState.sharedFolder.isEnabled("runtimeFirmwarePatch"));
         }
         final String path = pluginState.appFolder.getAppLibPath();
         report.append("\n    Plugin " + path + " : " + (BluetoothUtils.fileExists(path) ? "Exist " : "NOT Exist ") + (pluginState.isFileDifferent() ? "need update" : "updated"));
      }
      return report.toString();
   }
   
   /**
    * disablePatch runs before the removal commands are executed. Because addRemoveCommands always
    * returns true, the result depends only on runRootCommands returning no error.
    */
   final boolean uninstallLoader(final MainActivity activity) {
      boolean completed = false;
      this.loaderError = "";
      final List<String> commands = new ArrayList<String>();
      if(this.loaderError.isEmpty() && addRemoveCommands(commands, false, false)) {
         this.disablePatch(activity);
         this.loaderError = runRootCommands(commands, true);
         completed = this.loaderError.isEmpty();
      }
      return completed;
   }
   
   /**
    * Sets the shared "app" flag, then posts the restart notice when the stack restart fails, and
    * always on Nougat or later. Always returns true.
    */
   final boolean enablePatch(final MainActivity activity) {
      patch.sharedFolder.setEnabled("app", true);
      if(!restartBluetoothStack() || DeviceInfo.isNougatOrLater()) {
         activity.runOnUiThread(new EnablingNotifier(this, activity));
      }
      return true;
   }
   
   /**
    * Up to date means the app flag is on, the library is present, and it matches the packaged
    * copy. PluginListAdapter enables row switches only in that case.
    */
   final boolean isUpToDate() {
      return this.patch.isAppEnabled() && !this.patch.isLibMissing() && !this.patch.isFileDifferent();
   }
   
   /**
    * Same steps as enablePatch, but it clears the flag and posts the disabling notice.
    */
   final boolean disablePatch(final MainActivity activity) {
      this.patch.sharedFolder.setEnabled("app", false);
      if(!restartBluetoothStack() || DeviceInfo.isNougatOrLater()) {
         activity.runOnUiThread(new DisablingNotifier(this, activity));
      }
      return true;
   }
}
