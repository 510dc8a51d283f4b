/*
 * Keeps one app's flags, version file and library copy under LibPaths.sharedDataDir + appId +
 * "/z2/", and mirrors the library path under the sd card. The constructor creates the data
 * directory when it is missing. A flag is a file named tag + ".enabled" or tag + ".disabled",
 * toggled by renaming one into the other.
 */
package com.velrorel.lib;

/**
 * Shared data folder of an app holding flag files, the version file and a
 * copy of the patch library.
 */
public final class SharedFolder {
	private static TaggedLog log = new TaggedLog("AppSharedFolder");

	private final String sharedBasePath;
	private final String sdcardBasePath;
	private final String expectedVersion;
	private final String fileName;
	
	// constructor //////////////////////////////////////////////////////////////

	public SharedFolder(final String appId, final String expectedVersion, String fileName) {
		// A missing sharedDataDir is only logged, and construction goes on with a base path that
		// starts with "null".
		if (LibPaths.sharedDataDir == null)
			log.error("constructor", "LibPaths not initialized");
		
		sharedBasePath = LibPaths.sharedDataDir + appId + "/";
		sdcardBasePath = "/sdcard/Android/data/" + appId + "/";
		
		this.expectedVersion = expectedVersion;
		this.fileName = fileName;
		
		if (!BluetoothUtils.fileExists(getDataDir())) {
			BluetoothUtils.makeDirectories(getDataDir());
		}
	}

	private String enabledFlagPath(String tag) {
		return getDataDir() + tag + ".enabled";
	}
	
	private String disabledFlagPath(String tag) {
		return getDataDir() + tag + ".disabled";
	}
	
	private String versionFilePath() {
		return getDataDir() + "app.version";
	}
	
	public String getDataDir() {
		return sharedBasePath + "z2/";
	}

	/**
	 * Renaming the opposite flag file, when present, keeps one of the two files for a tag instead
	 * of both; otherwise a fresh file is created.
	 */
	public void setEnabled(String tag, boolean enabled) {
		String enabledFlag = enabledFlagPath(tag);
		String disabledFlag = disabledFlagPath(tag);

		if (enabled) {
			if (BluetoothUtils.fileExists(disabledFlag))
				BluetoothUtils.renameFile(disabledFlag, enabledFlag);
			else
				BluetoothUtils.createShareableFile(enabledFlag);
		} else {
			if (BluetoothUtils.fileExists(enabledFlag))
				BluetoothUtils.renameFile(enabledFlag, disabledFlag);
			else
				BluetoothUtils.createShareableFile(disabledFlag);
		}
	}
	
	/**
	 * Only the enabled file counts, so a tag with no flag file at all reads as disabled. hasFlag
	 * tells the two cases apart.
	 */
	public boolean isEnabled(String tag) {
		return BluetoothUtils.fileExists(enabledFlagPath(tag));
	}
	
	public String readVersion() {
		return BluetoothUtils.readTextFile(versionFilePath());
	}
	
	public boolean hasFlag(String tag) {
		String enabledFlag = enabledFlagPath(tag);
		String disabledFlag = disabledFlagPath(tag);
		return (BluetoothUtils.fileExists(enabledFlag) || BluetoothUtils.fileExists(disabledFlag));
	}
	
	public boolean isVersionChanged() {
		String version = BluetoothUtils.readTextFile(versionFilePath());
		return (version == null || version.isEmpty() || !version.equals(expectedVersion));
	}
	
	public void writeVersion() {
		BluetoothUtils.writeTextFile(versionFilePath(), expectedVersion);
	}
	
	public String getFilePath() {
		return getDataDir() + fileName;
	}
	
	public String getSdcardDir() {
		return sdcardBasePath + "z2/";
	}
	
	public String getSdcardFilePath() {
		return getSdcardDir() + fileName;
	}
 
}
