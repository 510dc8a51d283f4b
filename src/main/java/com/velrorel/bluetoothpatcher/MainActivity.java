/*
 * Main screen of the patcher. onCreate fills the static LibPaths once per process, loads the
 * PatchInstaller singleton and offers help finding root when the patch still needs installing.
 * refreshState then syncs the enable switch, the status lines and the warning dialogs with the
 * patch state. onResume repeats that refresh, rebuilds the plugin list from installed plugin
 * packages plus two bundled entries, and rewrites the install, uninstall and check shell scripts
 * in external storage. Longer actions either show a progress dialog and post a delayed message to
 * the main-looper handler, or start a HandlerThread whose handler is given to a PluginServiceProxy
 * bound to a plugin's service.
 */
package com.velrorel.bluetoothpatcher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import app.superuser.shell.PluginInfo;

import com.velrorel.lib.AntFirmwareDetector;
import com.velrorel.lib.BluetoothUtils;
import com.velrorel.lib.ButtonType;
import com.velrorel.lib.DeviceInfo;
import com.velrorel.lib.LibPaths;
import com.velrorel.lib.LogView;
import com.velrorel.lib.MessageDialog;
import com.velrorel.lib.MessageType;
import com.velrorel.lib.N;
import com.velrorel.lib.PatchInstallState;
import com.velrorel.lib.PatchPluginInfo;
import com.velrorel.lib.PluginServiceProxy;
import com.velrorel.lib.SharedFolder;
import com.velrorel.lib.TaggedLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity {

    /**
     * Keyed by package name. refreshPluginList compares a package's versionCode against its entry:
     * an antplus package at 29999 gets an update prompt and is left out of the list, while 30000
     * passes. Packages without an entry are never filtered.
     */
    private static final Map<String, Integer> minPluginVersions = new HashMap<String, Integer>();
    static {
        // Minimum required version codes, not version names.
        minPluginVersions.put("com.velrorel.antplus", 30000);
        minPluginVersions.put("com.velrorel.btpluginhidd", 15000);
    }
    LogView logView;
    PatchInstaller patchManager;
    private TaggedLog log = new TaggedLog("MainActivity");
    /**
     * Holds the dialog from the most recent showProgress call; each call replaces the reference.
     */
    ProgressDialog progressDialog = null;

    /**
     * Cached result for isSuperSuVersionOk: -1 not checked yet, 0 acceptable, 1 too old. It is
     * computed once per activity instance.
     */
    private int supersuStatus = -1;
    /**
     * refreshState runs on every create and resume, so this flag limits the BlueBorne prompt to
     * one showing per activity instance.
     */
    boolean blueBorneDialogShown = false;
    private AntFirmwareDetector antPlusChecker = null;
    /**
     * Bound to the main looper, so its messages are handled on the UI thread whichever thread
     * posts them, including the delayed ones.
     */
    Handler handler = new UiHandler(this, Looper.getMainLooper());

    // The code argument is ignored; message 0 is always sent.
    static void sendStateMessage(MainActivity activity, int code) {
        activity.handler.sendMessage(activity.handler.obtainMessage(0));
    }

    /**
     * When the installed files differ or the library is missing, the patch is installed on a
     * PatchThread under a progress dialog. Otherwise only the enable state is flipped. The refresh
     * calls run at once, so after a PatchThread starts they still show the state from before that
     * install finishes.
     */
    static void onPatchSwitchChanged(MainActivity activity, boolean enable) {
        PatchInstallState state = activity.patchManager.getPatch();
        boolean needsInstall = state.isFileDifferent() || state.isLibMissing();
        if (enable) {
            if (needsInstall) {
                activity.showProgress(activity.getString(R.string.enabling_patch));
                new PatchThread(activity).start();
            } else {
                activity.patchManager.enablePatch(activity);
            }
        } else {
            activity.patchManager.disablePatch(activity);
        }
        activity.refreshState();
        activity.refreshPluginList();
    }

    static void enableBlueBornePatch(MainActivity activity, boolean checked) {
        activity.setBlueBornePatch(true);
    }

    /**
     * Joins the lines with "\n" and no trailing separator, so ["a","b"] becomes "a\nb". The file
     * is written only when its current content is null, empty or different, which keeps unchanged
     * scripts from being rewritten on every resume.
     */
    private static void writeLinesIfChanged(List<String> lines, String fileName) {
        StringBuilder sb = new StringBuilder();
        int totalLines = lines.size();
        for (int i = 0; i < totalLines; ++i) {
            sb.append(lines.get(i));
            if (i != totalLines - 1) sb.append("\n");
        }
        String patchContent = sb.toString();
        String oldContent = BluetoothUtils.readTextFile(fileName);
        if (BluetoothUtils.isNullOrEmpty(oldContent) || !oldContent.equals(patchContent))
            BluetoothUtils.writeTextFile(fileName, patchContent);
    }

    /**
     * The flag is stored first, then the Bluetooth stack is restarted so that it picks the flag
     * up.
     */
    private void setBlueBornePatch(boolean setToEnabled) {
        patchManager.getPatch().setBlueBornePatchEnabled(setToEnabled);

        int statusStringId;
        if (setToEnabled) statusStringId = R.string.Enabling_blueborne_patch;
        else statusStringId = R.string.Disabling_blueborne_patch;

        // On affected devices Bluetooth is restarted if it is on, or enabled if it is off. Message
        // 2 then follows after 5000 ms while the progress dialog is showing.
        if (DeviceInfo.isAffectedDevice()) {
            if (BluetoothUtils.isBluetoothEnabled())
                BluetoothUtils.restartBluetooth();
            else
                BluetoothUtils.enableBluetooth();

            showProgress(getString(statusStringId));
            handler.sendMessageDelayed(handler.obtainMessage(2), 5000);
        } else {
            if (!BluetoothUtils.isBluetoothEnabled())
                BluetoothUtils.resetBluetooth(5000);

            // On success the caller waits one second on its own thread before enabling Bluetooth,
            // then follows the same progress-and-delayed-message path. If the process could not be
            // killed, the user is asked to restart the device instead.
            if (N.killBtProcess()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                BluetoothUtils.enableBluetooth();

                showProgress(getString(statusStringId));
                handler.sendMessageDelayed(handler.obtainMessage(2), 5000);
            } else
                new MessageDialog(this, ButtonType.ok, MessageType.warning).showResource(setToEnabled ? R.string.restart_device_enable_blueborne : R.string.restart_device_disable_blueborne);
        }
    }

    /**
     * Only plugins whose PatchPluginInfo reports a firmware patch are probed. The
     * AntFirmwareDetector is created on first need and reused by later calls.
     */
    private boolean isAntSupported(String pluginPackName) {
        PatchPluginInfo plugInfo = new PatchPluginInfo(this, pluginPackName);
        boolean isAntPluginSupported = false;
        if (plugInfo.hasFirmwarePatch) {
            if (antPlusChecker == null) antPlusChecker = new AntFirmwareDetector();
            isAntPluginSupported = antPlusChecker.isDetected();
        }
        return isAntPluginSupported;
    }

    final void showProgress(String msg) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.app_name));
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * On Nougat or later, SuperSU is too old when its versionCode is below 279, or is exactly 279
     * with a versionName that sorts before "2.79-SR3". For example "2.79-SR1" compares less and
     * fails, while "2.79-SR3" passes. An older Android version, or SuperSU not being installed,
     * counts as acceptable.
     */
    private boolean isSuperSuVersionOk() {
        if (supersuStatus == -1) {
            if (DeviceInfo.isNougatOrLater()) {
                try {
                    PackageInfo supersuInfo = this.getPackageManager().getPackageInfo("eu.chainfire.supersu", 0);
                    if (supersuInfo.versionCode < 279) {
                        supersuStatus = 1;
                    } else if (supersuInfo.versionCode == 279 && supersuInfo.versionName.compareTo("2.79-SR3") < 0) {
                        supersuStatus = 1;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
            // Any path that did not store 1 stores 0, so the cache never stays at -1 after the
            // first call.
            if (supersuStatus == -1) supersuStatus = 0;
        }

        return supersuStatus == 0;
    }

    /**
     * Root counts as available on CyanogenMod, or when the superuser info string for this context
     * is non-empty.
     */
    final boolean isRootAvailable() {
        return BluetoothUtils.isCyanogenMod() || !BluetoothUtils.isNullOrEmpty(BluetoothUtils.getSuperUserInfo(MainActivity.this));
    }

    /**
     * An unknown Bluetooth stack name clears safeToPatch, which disables the switch and skips both
     * the MediaTek warning and the loader-error line. The SuperSU check runs either way.
     */
    protected final void refreshState() {
        boolean safeToPatch = true;
        if (LibPaths.btStackName.isEmpty()) {
            logView.setError(1, getString(R.string.unknown_bt_stack));
            new MessageDialog(this, ButtonType.ok, MessageType.error).showResource(R.string.unknown_bt_stack);
            safeToPatch = false;
        }

        if (safeToPatch && DeviceInfo.isMediaTek()) {
            String logString = "MTK platform bluetooth stack might not compatible with AOSP";
            logView.setWarning(1, logString);
            new MessageDialog(this, ButtonType.ok, MessageType.warning).showText(logString + ". If Bluetooth cannot turn on, please uninstall the patch by clicking 'Uninstall' button from Bluetooth+ app");
        }

        if (!isSuperSuVersionOk()) {
            logView.setError(1, getString(R.string.supersu_version_error));
            new MessageDialog(this, ButtonType.ok, MessageType.error).showResource(R.string.supersu_version_error);
        }

        Switch enableButton = (Switch) findViewById(R.id.main_enable_switch);
        // isUpToDate decides both the switch position and the enabled/disabled text, so the two
        // always agree.
        boolean isPatchEnabled = patchManager.isUpToDate();
        if (safeToPatch) {
            // The switch is changed only when it disagrees with the patch state, and the listener
            // is attached after that sync.
            if (enableButton.isChecked() != isPatchEnabled)
                enableButton.setChecked(isPatchEnabled);

            enableButton.setOnCheckedChangeListener(new BackgroundToggleListener(MainActivity.this));
            String infoTitle = String.format("%s %s %s ", getString(R.string.Bluetooth), getString(R.string.Patch), BluetoothUtils.getVersionName(this, getPackageName()));
            String enabledInfo;
            if (isPatchEnabled)
                enabledInfo = getString(R.string.enabled);
            else
                enabledInfo = getString(R.string.disabled);
            logView.setLine(1, infoTitle + enabledInfo);
        } else
            enableButton.setEnabled(false);

        if (safeToPatch)
            logView.setError(1, patchManager.getLoaderError());

        PatchInstallState state = patchManager.getPatch();
        // The prompt appears only while the patch is up to date but the shared folder lacks the
        // "blueborne_patch" flag.
        if (isPatchEnabled && !state.sharedFolder.hasFlag("blueborne_patch") && !blueBorneDialogShown) {
            MessageDialog dialog = new MessageDialog(MainActivity.this, ButtonType.yes_no, MessageType.warning);
            String msgText = getString(R.string.blueborne_not_activated_in_btstack) + "\n"
                    + getString(R.string.ask_activate_blueborne_in_btstack);
            blueBorneDialogShown = true;
            dialog.showTextWithButtons(msgText, new RestartDialogListener(this));
        }

        if (state.sharedFolder.isEnabled("btstack_blueborne_patch") && state.isBlueBornePatchEnabled())
            logView.setLine(2, getString(R.string.blueborne_activated_in_btstack));
        else
            logView.setWarning(2, getString(R.string.blueborne_not_activated_in_btstack));

        logView.render();
    }

    /**
     * The HandlerThread must be started before getLooper is called. Its InstallHandler, which also
     * receives the thread, is given to the PluginServiceProxy that binds to the plugin's service.
     */
    public final void togglePlugin(String pluginName, String packageName, boolean enable) {
        HandlerThread handlerThread = new HandlerThread("enabling");
        handlerThread.start();
        InstallHandler handler = new InstallHandler(this, handlerThread.getLooper(), packageName, enable, handlerThread, pluginName);

        String progressMsg;
        if (enable) progressMsg = getString(R.string.Enabling);
        else progressMsg = getString(R.string.Disabling);

        showProgress(progressMsg + " " + pluginName);
        PluginServiceProxy serviceConn = new PluginServiceProxy(pluginName, packageName, handler);
        serviceConn.bind(this);
    }

    /**
     * pairedRequiredApps is flat in groups of four (name1, package1, name2, package2): when
     * package1 is installed, package2 must be too. requiredApps is flat in pairs (name, package).
     * For example, {"A","p.a","B","p.b"} with only p.a installed logs "B required by A" plus the
     * need-installed text. The array lengths must be multiples of four and two, or indexing runs
     * past the end.
     */
    public final void checkDependencies(String pluginName, String[] requiredApps, String[] pairedRequiredApps, boolean showDialog) {
        for (int i = 0; i < pairedRequiredApps.length; i += 4) {
            String name1 = pairedRequiredApps[i];
            String package1 = pairedRequiredApps[i + 1];
            if (BluetoothUtils.isPackageInstalled(this, package1)) {
                String name2 = pairedRequiredApps[i + 2];
                String package2 = pairedRequiredApps[i + 3];
                if (!BluetoothUtils.isPackageInstalled(this, package2)) {
                    logView.addInfo(name2 + " required by " + name1 + " " + getString(R.string.need_installed));
                    if (showDialog)
                        new MessageDialog(this, ButtonType.yes_no, MessageType.info).showTextWithButtons(String.format(getString(R.string.ask_install_package), name2, name1), new RemoveDialogListener(this, package2));
                } else
                    logView.addInfo(name2 + " required by " + name1 + " " + getString(R.string.installed));
            }
        }

        for (int i = 0; i < requiredApps.length; i += 2) {
            String required = requiredApps[i + 1];
            if (!BluetoothUtils.isPackageInstalled(MainActivity.this, required)) {
                logView.addInfo(requiredApps[i] + " " + getString(R.string.need_installed));
                if (showDialog)
                    new MessageDialog(MainActivity.this, ButtonType.yes_no, MessageType.info).showTextWithButtons(String.format(getString(R.string.ask_install_package), requiredApps[i], pluginName), new RemoveConfirmListener(this, required));
            } else
                logView.addInfo(requiredApps[i] + " " + getString(R.string.installed));
        }

        // With showDialog false the lines are only added, and the caller renders them, as the
        // debug-email path does.
        if (showDialog) logView.render();
    }

    /**
     * Clears the list view, adds every installed plugin that meets its minimum version, then
     * appends the bundled entries that are not installed.
     */
    public final void refreshPluginList() {
        final ListView view = (ListView) findViewById(R.id.listview);
        view.removeAllViewsInLayout();

        ArrayList<PluginInfo> pluginInfoList = new ArrayList<PluginInfo>();
        List<PackageInfo> packageInfoList = BluetoothUtils.getInstalledPlugins(this);

        for (final PackageInfo packInfo : packageInfoList) {
            log.warn("generatePluginList", "found plugin:" + packInfo.packageName);
            boolean isPackageDisabled = false;
            Integer minVersion = minPluginVersions.get(packInfo.packageName);
            if (minVersion != null && packInfo.versionCode < minVersion) {
                String pluginTitle = packInfo.applicationInfo.loadLabel(getPackageManager()).toString();
                String pluginPackage = packInfo.packageName;
                new MessageDialog(this, ButtonType.yes_no, MessageType.error).showTextWithButtons("'" + pluginTitle + "' " + getString(R.string.ask_update_plugin), new ConfirmOpenListener(this, pluginPackage));
                isPackageDisabled = true;
            }

            if (!isPackageDisabled) {
                String pluginTitle = packInfo.applicationInfo.loadLabel(getPackageManager()).toString();
                final Drawable icon = packInfo.applicationInfo.loadIcon(getPackageManager());
                final String pluginDescription = BluetoothUtils.getPluginDescription(this, packInfo.packageName);
                PatchPluginInfo patchInfo = new PatchPluginInfo(this, packInfo.packageName);
                final PluginInfo plugin = new PluginInfo(icon, pluginTitle, packInfo.packageName, patchInfo.pluginLibName, packInfo.versionName, pluginDescription);
                pluginInfoList.add(plugin);
            }
        }

        // Bundled entries go after the installed ones, so the default selection below is an
        // installed plugin whenever one exists.
        addBundledPlugins(pluginInfoList);

        // The selection is kept in PluginListAdapter statics, so it survives list rebuilds and is
        // only defaulted when none has been chosen yet.
        if (pluginInfoList.size() > 0 && PluginListAdapter.getSelectedPackage().isEmpty())
            PluginListAdapter.setSelectedPackage(pluginInfoList.get(0).packageName);
        view.setAdapter(new PluginListAdapter(this, pluginInfoList));
    }

    /**
     * Each bundled entry starts as releasedNotInstalled. A matching installed package marks it
     * removed so it is not listed twice: with antplus installed, only the HID entry is appended.
     */
    private void addBundledPlugins(ArrayList<PluginInfo> infoList) {
        ArrayList<PluginInfo> bundledInfo = new ArrayList<PluginInfo>();
        final Drawable hiddIcon = getResources().getDrawable(R.drawable.hidd_ic_launcher);
        PluginInfo hiddInfo = new PluginInfo(hiddIcon, "Bluetooth Mouse & Keyboard", "com.velrorel.btpluginhidd", "", "1.0", "Enable Bluetooth HID device profile. Let your phone remote control PC as real Bluetooth mouse & keyboard. No server software required. Free trial");
        hiddInfo.state = PluginState.releasedNotInstalled;
        bundledInfo.add(hiddInfo);

        final Drawable antIcon = getResources().getDrawable(R.drawable.ant_ic_launcher);
        PluginInfo antInfo = new PluginInfo(antIcon, "ANT+ Enabler", "com.velrorel.antplus", "", "2.07", "Enable build-in ANT+ radio and connect ANT+ sensors to your phone. Go to play store and find out if your device is supported");
        antInfo.state = PluginState.releasedNotInstalled;
        bundledInfo.add(antInfo);

        for (PluginInfo installedPlugin : infoList) {
            for (PluginInfo bundledPlugin : bundledInfo) {
                if (bundledPlugin.packageName.equals(installedPlugin.packageName))
                    bundledPlugin.state = PluginState.removed;
            }
        }

        for (PluginInfo bundlePlugin : bundledInfo) {
            if (bundlePlugin.state != PluginState.removed)
                infoList.add(bundlePlugin);
        }
    }

    /**
     * LibPaths is static and is filled only while firmwarePath is null, so this runs once per
     * process. requestWindowFeature must come before setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Prepare paths on first launch
        if (LibPaths.firmwarePath == null) {
            LibPaths.firmwarePath = N.getFirmwarePath();
            LibPaths.btStackName = N.getBtStackName();
            LibPaths.appDataDir = BluetoothUtils.getAppDataRoot(this);
            LibPaths.sharedDataDir = BluetoothUtils.getExternalDataDir(this);
            if (!BluetoothUtils.fileExists(LibPaths.sharedDataDir))
                BluetoothUtils.makeDirectories(LibPaths.sharedDataDir);
        }

        DeviceInfo.checkDevice();
        patchManager = PatchInstaller.getInstance(this);
        SharedFolder sharedFolder = patchManager.getPatch().sharedFolder;
        // Stores the current version in the shared folder whenever the shared folder reports it as
        // changed.
        if (sharedFolder.isVersionChanged())
            patchManager.getPatch().sharedFolder.writeVersion();

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        TextView logText = (TextView) findViewById(R.id.context_info);
        logText.setMovementMethod(new ScrollingMovementMethod());
        logView = new LogView(this, R.id.context_info, 3);

        PatchInstallState currentState = patchManager.getPatch();
        // The root prompt appears only when the patch files still need installing, the only case
        // where root is needed right away.
        if (currentState.isFileDifferent() || currentState.isLibMissing()) {
            if (!isRootAvailable()) {
                String noSuMsgText = getString(R.string.no_su_msg);
                logView.addError(noSuMsgText);
                MessageDialog dialog = new MessageDialog(this, ButtonType.yes_no, MessageType.error);
                // The search text combines the how-to-root phrase with the device manufacturer and
                // model, and ConfirmActionListener receives it if the user agrees.
                String searchTxt = getString(R.string.how_to_root) + " " + Build.MANUFACTURER + " " + Build.MODEL;
                String msgWithSearch = noSuMsgText + " " + getString(R.string.ask_search_internet) + " '" + searchTxt + "' ?";
                dialog.showTextWithButtons(msgWithSearch, new ConfirmActionListener(this, searchTxt));
            }
        }

        refreshState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_uninstall: {
                MessageDialog dialog = new MessageDialog(this, ButtonType.yes_no, MessageType.info);
                String txt = getString(R.string.ask_uninstall) + ' ' + getString(R.string.app_name) + '?';
                dialog.showTextWithButtons(txt, new RestartPromptListener(this));
                break;
            }
            case R.id.action_auto_load: {
                // The new value is the inverse of the item's current check mark, which
                // onPrepareOptionsMenu set from the "runtimeFirmwarePatch" option.
                boolean turnOn = !item.isChecked();
                PluginInfo info = PluginListAdapter.getSelectedPlugin(MainActivity.this);
                if (info != null) {
                    HandlerThread thread = new HandlerThread("set runtimeFirmwarePatch");
                    thread.start();
                    FirmwarePatchHandler handler = new FirmwarePatchHandler(this, thread.getLooper(), turnOn, thread);
                    PluginServiceProxy serviceConn = new PluginServiceProxy(info.title, info.packageName, handler);
                    serviceConn.bind(MainActivity.this);
                }
                break;
            }
            case R.id.action_blueborne_patch:
                // Toggles BlueBorne against the stored flag, not against the menu check mark.
                setBlueBornePatch(!patchManager.getPatch().isBlueBornePatchEnabled());
                break;
            case R.id.action_my_playstore:
                BluetoothUtils.openDeveloperPage(this);
                break;
            case R.id.action_email:
                ListView view = (ListView) findViewById(R.id.listview);
                PluginListAdapter adapter = (PluginListAdapter) view.getAdapter();
                PluginInfo selected = PluginListAdapter.getSelectedPlugin(MainActivity.this);
                // A plugin still in incomingRelease only produces a beta-testing email, with no
                // debug report.
                if (selected.state == PluginState.incomingRelease)
                    BluetoothUtils.sendSupportEmail(MainActivity.this, "Join beta testing of " + selected.title, "");
                else {
                    String pluginPackage = PluginListAdapter.getSelectedPackage();
                    String pluginTitle = adapter.getSelectedLabel();
                    String libName = selected.libName;
                    showProgress(getString(R.string.collecting_debug_info));
                    // For an installed, selected plugin the report is assembled here, then passed
                    // with the pluginId to DebugInfoHandler on a new HandlerThread through the
                    // plugin's service.
                    if (selected.state == PluginState.installed && adapter.getCount() > 0 && !pluginPackage.isEmpty()) {
                        PatchInstallState state = new PatchInstallState(MainActivity.this, pluginPackage, libName);
                        if (isAntSupported(selected.packageName)) {
                            String str = state.sharedFolder.isEnabled("runtimeFirmwarePatch") ? getString(R.string.enabled) : getString(R.string.disabled);
                            logView.addInfo("Runtime firmware patch " + str);
                        }
                        PatchPluginInfo patchInfo = new PatchPluginInfo(this, selected.packageName);
                        if (state.isInstalled() && (patchInfo.requiredApps.length > 0 || patchInfo.pairedRequiredApps.length > 0)) {
                            checkDependencies(pluginTitle, patchInfo.requiredApps, patchInfo.pairedRequiredApps, false);
                        }

                        logView.render();
                        String report = logView.getText();
                        int pluginId = patchInfo.pluginId;
                        HandlerThread handlerThread = new HandlerThread("email debug info");
                        handlerThread.start();
                        DebugInfoHandler handler = new DebugInfoHandler(this, handlerThread.getLooper(), report, pluginId, handlerThread);
                        PluginServiceProxy serviceConn = new PluginServiceProxy(pluginTitle, pluginPackage, handler);
                        serviceConn.bind(MainActivity.this);
                    }
                    else {
                        // Without an installed plugin, the email is sent directly with the log
                        // text, the installer report and the ANT+ firmware report, so the progress
                        // dialog is closed here.
                        StringBuilder sb = new StringBuilder();
                        String patchReport = PatchInstaller.getInstance(this).buildReport(this);

                        sb.append(logView.getText()).append("____________\n").append(patchReport);
                        sb.append("\n____________\nCheck ANT+ support:\n____________").append(AntFirmwareDetector.getFirmwareReport());
                        BluetoothUtils.sendSupportEmail(MainActivity.this, "Bluetooth +  Debug Info", sb.toString());
                        progressDialog.dismiss();
                    }
                }
                break;
        }

        // Every branch falls through to the superclass, and its result is returned for all items.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        PluginInfo selected = PluginListAdapter.getSelectedPlugin(MainActivity.this);
        MenuItem itemAutoLoad = menu.findItem(R.id.action_auto_load);
        // The auto-load item is visible only on affected devices with a selected plugin that has
        // ANT firmware support. Its check mark mirrors the "runtimeFirmwarePatch" option.
        if (selected != null && DeviceInfo.isAffectedDevice()) {
            PatchInstallState state = new PatchInstallState(MainActivity.this, selected.packageName, selected.libName);
            boolean isSupported = isAntSupported(selected.packageName);
            boolean runtimeFirmwarePatchEnabled = state.sharedFolder.isEnabled("runtimeFirmwarePatch");

            itemAutoLoad.setVisible(isSupported).setChecked(runtimeFirmwarePatchEnabled);
        }
        else
            itemAutoLoad.setVisible(false);
        MenuItem itemBlueBorne = menu.findItem(R.id.action_blueborne_patch);
        itemBlueBorne.setChecked(patchManager.getPatch().isBlueBornePatchEnabled());
        // The BlueBorne item can only be toggled while the installed patch is up to date.
        itemBlueBorne.setEnabled(patchManager.isUpToDate());
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshState();
        refreshPluginList();

        // Write the install, uninstall and check scripts
        List<String> cmdLines = new ArrayList<String>();
        cmdLines.add("echo \"Innstalling Bluetooth+ patch...\"");
        PatchInstaller.addRemountCommands(cmdLines);
        patchManager.addInstallCommands(MainActivity.this, cmdLines, false, true);
        // The embedded "\n" makes the install script end with a newline, even though
        // writeLinesIfChanged adds none after the last line.
        cmdLines.add(". " + BluetoothUtils.getExternalStoragePath() + "bt_patch_check\n");
        writeLinesIfChanged(cmdLines, BluetoothUtils.getExternalStoragePath() + "bt_patch_install");

        cmdLines = new ArrayList<String>();
        cmdLines.add("echo \"Uninstalling Bluetooth+ patch...\"");
        PatchInstaller.addRemountCommands(cmdLines);
        patchManager.addRemoveCommands(cmdLines, false, true);
        writeLinesIfChanged(cmdLines, BluetoothUtils.getExternalStoragePath() + "bt_patch_uninstall");

        cmdLines = new ArrayList<String>();
        patchManager.addCheckCommands(MainActivity.this, cmdLines);
        writeLinesIfChanged(cmdLines, BluetoothUtils.getExternalStoragePath() + "bt_patch_check");
    }
}
