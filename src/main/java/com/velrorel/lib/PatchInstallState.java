/*
 * Decides whether a patch library is installed for a package. It does this by combining the
 * package's private AppFolder with its SharedFolder, whose expected version is built from the
 * package's versionName and the Android release. isInstalled requires three things: the "app" flag
 * is enabled, the stored version matches, and the private library equals the shared copy.
 */
package com.velrorel.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public final class PatchInstallState {
    @SuppressWarnings("unused")
    private static final TaggedLog log = new TaggedLog("PatchInstallState");

    public final AppFolder appFolder;
    public final SharedFolder sharedFolder;

    // constructor //////////////////////////////////////////////////////////////

    public PatchInstallState(final Context context, final String pkgName, final String libName) {
        // Stays empty when the package is not found, so the shared folder then expects an empty
        // version, which isVersionChanged always treats as changed.
        String deviceVersion = "";

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            String applicationVersion = pInfo.versionName;
            deviceVersion = applicationVersion + "@" + Build.VERSION.RELEASE;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        appFolder = new AppFolder(pkgName, libName);
        sharedFolder = new SharedFolder(pkgName, deviceVersion, libName);
    }

    public void setBlueBornePatchEnabled(boolean enable) {
        sharedFolder.setEnabled("blueborne_patch", enable);
    }

    public boolean isLibMissing() {
        // True unless LibPaths.firmwarePath is a symlink pointing at this library's path under
        // "/data/app-lib/".
        return !BluetoothUtils.isSymlinkTo(LibPaths.firmwarePath, appFolder.getAppLibPath());
    }

    public boolean isAppEnabled() {
        return (sharedFolder.isEnabled("app"));
    }

    public boolean isFileDifferent() {
        return !N.isSameFile(appFolder.getLibPath(), sharedFolder.getFilePath());
    }

    public boolean isInstalled() {
        return isAppEnabled() && !sharedFolder.isVersionChanged() && !isFileDifferent();
    }

    public boolean isBlueBornePatchEnabled() {
        return sharedFolder.isEnabled("blueborne_patch");
    }

}
