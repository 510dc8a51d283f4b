/*
 * Process-wide paths that other classes read. The three directories stay null until assigned, and
 * getAppLibPath prepends the fixed "/data/app-lib/".
 */
package com.velrorel.lib;

public final class LibPaths {
	public static String appDataDir;
	public static String sharedDataDir;
	public static String btStackName;
	public static String firmwarePath;
	
	public static String getAppLibPath(final String libName) {
		return "/data/app-lib/" + libName;
	}
}
