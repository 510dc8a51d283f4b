/*
 * Holds the display data for one plugin entry in the plugin list: icon, title, package, library
 * name, version and description are fixed at construction. The state field starts as installed,
 * and callers may reassign it. isSuAvailable runs RootShell's test commands through "su" and
 * returns RootShell.isAvailable's verdict on that output.
 */
package app.superuser.shell;

import android.graphics.drawable.Drawable;

import com.velrorel.bluetoothpatcher.PluginState;

public class PluginInfo {
    public final Drawable icon;
    public final String title;
    public final String packageName;
    public final String version;
    public final String description;
    public final String libName;
    /**
     * This is the only mutable field; MainActivity changes it to releasedNotInstalled or removed
     * for its bundled entries after construction.
     */
    public PluginState state;

    public PluginInfo(Drawable icon, String title, String packageName, String libName, String version, String description) {
        this.state = PluginState.installed;
        this.icon = icon;
        this.title = title;
        this.packageName = packageName;
        this.libName = libName;
        this.version = version;
        this.description = description;
    }

    public static boolean isSuAvailable() {
        return RootShell.isAvailable(RootShell.run("su", RootShell.testCommands, null, false), true);
    }
}
