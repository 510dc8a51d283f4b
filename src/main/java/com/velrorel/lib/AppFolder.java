/*
 * Builds path strings for one app under LibPaths.appDataDir, which must be assigned before
 * construction. For example, "/d/" with app "a.b" gives "/d/a.b/files/".
 */
package com.velrorel.lib;

public final class AppFolder {
	@SuppressWarnings("unused")
	private static final TaggedLog log = new TaggedLog("AppFolder");

	private final String basePath;
	private final String libName;
	
	// constructor //////////////////////////////////////////////////////////////

	public AppFolder(final String appId, String libName) {
		this.basePath = LibPaths.appDataDir + appId + "/";
		this.libName = libName;
	}
	
	public String getFilesPath() {
		return basePath + "files/";
	}

	public String getLibPath() {
		// Private library copy, for example "/d/a.b/lib/" followed by the library name.
		return basePath + "lib/" + libName;
	}
	
	public String getAppLibPath() {
		return LibPaths.getAppLibPath(this.libName);
	}
}
