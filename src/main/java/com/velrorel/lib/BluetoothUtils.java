package com.velrorel.lib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

/**
 * The Class BluetoothUtils.
 */
public class BluetoothUtils {

	/** The log. */
	private static TaggedLog log = new TaggedLog("U");

	/** The chip ids. */
	public static String[] chipIds = { "4330", "4335", "4324", "4350", "4354",
			"4356", "4358" };

	/** The Constant firmwarePaths. */
	private static final String[] firmwarePaths = { "/vendor/firmware/",
			"/system/etc/firmware/", "/system/bin/" };

	/** The cached firmware files. */
	private static String[] cachedFirmwareFiles = {};

	/** The default timeout (not referenced). */
	private static int defaultTimeout = 1000;

	/**
	 * Gets the static int field.
	 * 
	 * @param clazz
	 *            the clazz
	 * @param fieldName
	 *            the field name
	 * @param instance
	 *            the instance
	 * @return the static int field
	 */
	private static int getStaticIntField(Class clazz, String fieldName,
			Object instance) {
		// Reads a static field through a null receiver. Any reflection failure returns -1, so
		// callers must treat -1 as "unknown".
		try {
			Field field = clazz.getDeclaredField(fieldName);
			field.setAccessible(true);
			return field.getInt(null);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Gets the kill bluetooth command.
	 * 
	 * @return the kill bluetooth command
	 */
	public static  String getKillBluetoothCommand() {
		// This is shell text, not run here. COLS[1] is the second word of the first ps line, i.e.
		// the PID column, and array syntax requires a shell that supports arrays.
		return "btline=$( ps | grep com.android.bluetooth ) ; if [ -n \"$btline\" ]; then COLS=( $btline ) ; kill ${COLS[1]} ; fi";
	}

	/**
	 * Gets the version name.
	 * 
	 * @param context
	 *            the context
	 * @param packageName
	 *            the package name
	 * @return the version name
	 */
	public static String getVersionName(Context context, String packageName) {
		String version = null;
		PackageInfo pInfo;
		try {
			// Returns null when the package is not installed.
			pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	/** The Constant searchDirs. */
	private static final String[] searchDirs = { "/vendor/lib/hw/",
			"/etc/bluetooth/", "/vendor/firmware/", "/system/lib/hw/",
			"/system/etc/firmware/", "/sys/bus/platform/drivers/",
			"/system/bin/" };

	/**
	 * Dump firmware files.
	 * 
	 * @param detectOnly
	 *            the detect only
	 * @return the string
	 */
	public static String dumpFirmwareFiles(boolean detectOnly) {
		StringBuilder sb = new StringBuilder();
		for (String dir : searchDirs) {
			sb.append("________________________________\n");
			sb.append(dir);
			sb.append("\n");
			Process p;
			try {
				p = Runtime.getRuntime().exec("ls -l " + dir);
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(p.getInputStream(), "UTF-8"));
				String line;
				// All output is read before waitFor() so the child process cannot stall on a full
				// pipe. A failure on one directory leaves only its header in the dump.
				while ((line = reader.readLine()) != null) {
					String name = findFirmwareInLine(dir, line);
					if (name != null) {
						sb.append(" * ");
					}
					sb.append(line);
					sb.append("\n");
				}
				reader.close();
				p.waitFor();
				p.destroy();

			} catch (Exception e) {
			}
		}
		sb.append("=============================\n");
		return sb.toString();
	}

	/**
	 * Open developer page.
	 * 
	 * @param context
	 *            the context
	 */
	public static void openDeveloperPage(Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW)
				.setData(Uri.parse("market://search?q=pub:Sample Vendor")));
	}

	/**
	 * Send support email.
	 * 
	 * @param context
	 *            the context
	 * @param title
	 *            the title
	 * @param body
	 *            the body
	 */
	public static void sendSupportEmail(Context context, String title,
			String body) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("plain/text");
		intent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "support@vendor.example" });// String
																	// array
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		context.startActivity(Intent.createChooser(intent,
				"Email to Sample Vendor support..."));
	}

	/**
	 * Search files.
	 * 
	 * @param path
	 *            the path
	 * @param targets
	 *            the targets
	 * @param found
	 *            the found
	 * @param detectOnly
	 *            the detect only
	 */
	public static void searchFiles(String path, String[] targets,
			List<String> found, boolean detectOnly) {
		try {
			File directory = new File(path);
			log.trace("searchFiles, path:" + path + ", found:" + found.size());
			// get all the files from a directory
			File[] fList = directory.listFiles();
			// listFiles returns null for an unreadable directory. The resulting exception is
			// swallowed, so that subtree adds nothing to found.
			for (File file : fList) {
				if (file.isDirectory()) {
					String subPath = file.getAbsolutePath();
					if (countSlashes(subPath) > 5) {
						continue;
					}
					// Only subdirectories are filtered by these prefixes; the starting path itself
					// is always listed.
					if (subPath.startsWith("/sdcard/")
							|| subPath.startsWith("/sys/")
							|| subPath.startsWith("/proc/")
							|| subPath.startsWith("/data/")) {
						continue;
					}
					searchFiles(file.getPath(), targets, found, detectOnly);
				} else if (file.isFile() && containsAny(file.getName(), targets)) {
					String fullPath = file.getAbsolutePath();
					// Only in detect mode are entries that N.isANTFirmware accepts prefixed with "
					// * "; every other match is added as a plain path.
					if (detectOnly
							&& N.isANTFirmware(fullPath)) {
						found.add(" * " + fullPath);
					} else {
						found.add(fullPath);
					}
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Resets bluetooth by cycling it with a fixed timeout of 5000 ms.
	 * 
	 * @param timeout
	 *            the timeout (ignored)
	 * @return true, if successful
	 */
	public static boolean resetBluetooth(int timeout) {
		return cycleBluetooth(5000);
	}

	/**
	 * File exists.
	 * 
	 * @param fullPath
	 *            the full path
	 * @return true, if successful
	 */
	public static boolean fileExists(String fullPath) {
		try {
			File file = new File(fullPath);
			return file.exists();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Checks if is symlink to.
	 * 
	 * @param path
	 *            the path
	 * @param symlinkTarget
	 *            the symlink target
	 * @return true, if is symlink to
	 */
	public static boolean isSymlinkTo(String path, String symlinkTarget) {
		String lnk = N.readSymlink(path);
		return lnk != null && lnk.equals(symlinkTarget);
	}

	/**
	 * Contains any.
	 * 
	 * @param fileName
	 *            the file name
	 * @param firmwarePaths
	 *            the firmware paths
	 * @return true, if successful
	 */
	private static boolean containsAny(String fileName, String[] firmwarePaths) {
		fileName = fileName.toLowerCase();
		for (String needle : firmwarePaths) {
			if (fileName.contains(needle)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets the app data root.
	 * 
	 * @param context
	 *            the context
	 * @return the app data root
	 */
	public static String getAppDataRoot(Context context) {
		// "/data/data/pkg/files" goes up two levels to "/data/data", returned as "/data/data/".
		File file = new File(context.getFilesDir().getParent());
		String appContext = file.getParent();
		return appContext + "/";
	}

	/**
	 * Checks if is cyanogen mod.
	 * 
	 * @return true, if is cyanogen mod
	 */
	public static boolean isCyanogenMod() {
		// Either signal is enough: a "cm_" product name or a non-empty ro.cm.version property.
		return Build.PRODUCT.startsWith("cm_")
				|| !BluetoothUtils.isNullOrEmpty(N
						.getSysProp("ro.cm.version"));
	}

	/**
	 * Cycle bluetooth.
	 * 
	 * @param timeout
	 *            the timeout
	 * @return true, if successful
	 */
	public static boolean cycleBluetooth(int timeout) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// If Bluetooth is already off, disabling is skipped and only the enable phase runs.
		if (adapter.isEnabled() && adapter.disable()) {
			int total = 0;
			int step = 250;
			// Waiting for the adapter to turn off is capped at 3000 ms (12 polls of 250 ms),
			// independent of timeout.
			while (total < (3 * 1000)) {
				sleepShort(step);
				if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
					break;
				}
				total += step;
			}
			boolean disabled = !BluetoothAdapter.getDefaultAdapter()
					.isEnabled();
			if (!disabled) {
				// assume disabling went wrong
				return false;
			}
		}
		if (adapter.enable()) {
			int total = 0;
			int step = 250;
			// The extra 249 ms makes the loop poll once at or past the timeout. For timeout 5000
			// it runs while total < 5249, giving 21 polls of 250 ms (about 5.25 s).
			while (total < (timeout + 249)) {
				sleepShort(step);
				if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
					return true;
				}
				total += step;
			}
		}
		return false;
	}

	/**
	 * Sleep short.
	 * 
	 * @param duration
	 *            the duration (ignored, always 250 ms)
	 */
	private static void sleepShort(int duration) {
		try {
			Thread.sleep(250);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Checks if is package installed.
	 * 
	 * @param context
	 *            the context
	 * @param strPackage
	 *            the str package
	 * @return true, if is package installed
	 */
	public static boolean isPackageInstalled(Context context, String strPackage) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(strPackage, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Gets the meta data boolean.
	 * 
	 * @param context
	 *            the context
	 * @param packageName
	 *            the package name
	 * @param key
	 *            the key
	 * @return the meta data boolean
	 */
	public static boolean getMetaDataBoolean(Context context, String packageName,
			String key) {
		boolean state = false;
		try {
			ApplicationInfo ai = context
					.getPackageManager()
					.getApplicationInfo(packageName,
							PackageManager.GET_META_DATA);
			// metaData is null when the package declares none. The resulting exception is caught
			// and false is returned.
			Bundle bundle = ai.metaData;
			state = bundle.getBoolean(key);
		} catch (Exception e) {
		}
		return state;
	}

	/**
	 * Checks if is bcm firmware name.
	 * 
	 * @param name
	 *            the name
	 * @return true, if is bcm firmware name
	 */
	public static boolean isBcmFirmwareName(String name) {
		// The match is case-sensitive, so "BCM4330.hcd" is rejected here.
		return !isNullOrEmpty(name) && name.startsWith("bcm")
				&& name.endsWith(".hcd");
	}

	/**
	 * Rename file.
	 * 
	 * @param oldPath
	 *            the old path
	 * @param newPath
	 *            the new path
	 * @return true, if successful
	 */
	public static boolean renameFile(String oldPath, String newPath) {
		File from = new File(oldPath);
		File to = new File(newPath);
		return from.renameTo(to);
	}

	/**
	 * Gets the external data dir.
	 * 
	 * @param context
	 *            the context
	 * @return the external data dir
	 */
	public static String getExternalDataDir(Context context) {
		String path = "/sdcard/Android/data/";
		if (DeviceInfo.isMarshmallowOrLater()) {
			File dir = context.getExternalFilesDir(null);
			if (dir == null) {
				dir = new File(Environment.getExternalStorageDirectory(),
						context.getPackageName());
			}
			// Drops the last two path segments. "/storage/emulated/0/Android/data/pkg/files"
			// becomes "/storage/emulated/0/Android/data/", always ending with '/'.
			String p = dir.getAbsolutePath();
			p = p.substring(0, p.lastIndexOf('/'));
			int i = p.lastIndexOf('/');
			path = p.substring(0, i + 1);
		}
		return path;
	}

	/**
	 * Gets the plugin description.
	 * 
	 * @param context
	 *            the context
	 * @param packageName
	 *            the package name
	 * @return the plugin description
	 */
	public static String getPluginDescription(Context context,
			String packageName) {
		PackageManager pm = context.getPackageManager();
		ComponentName componentName = null;
		try {
			// Only works for packages with an activity named packageName + ".MainActivity". The
			// string is looked up by name in that package's resources, and "" is returned when
			// either is absent.
			componentName = new ComponentName(packageName, packageName
					+ ".MainActivity");
			ActivityInfo info = pm.getActivityInfo(componentName, 0);
			Resources resources = pm.getResourcesForApplication(info
					.applicationInfo);
			int id = resources.getIdentifier("BtPatchPluginDescription",
					"string", packageName);
			if (id != 0) {
				return resources.getString(id);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return "";
	}

	/**
	 * Gets the meta data string.
	 * 
	 * @param context
	 *            the context
	 * @param packageName
	 *            the package name
	 * @param key
	 *            the key
	 * @return the meta data string
	 */
	public static String getMetaDataString(Context context, String packageName,
			String key) {
		try {
			ApplicationInfo ai = context
					.getPackageManager()
					.getApplicationInfo(packageName,
							PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			// Returns "" for missing metadata, a missing key, or a non-string value.
			String result = bundle.getString(key);
			if (result != null) {
				return result;
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Make directory.
	 * 
	 * @param path
	 *            the path
	 * @return true, if successful
	 */
	public static boolean makeDirectory(String path) {
		try {
			File dir = new File(path);
			return dir.mkdir();
		} catch (SecurityException e) {
		}
		return false;
	}

	/**
	 * Write text file.
	 * 
	 * @param path
	 *            the path
	 * @param content
	 *            the content
	 * @return true, if successful
	 */
	public static boolean writeTextFile(String path, String content) {
		BufferedWriter writer = null;
		try {
			// FileWriter truncates an existing file. Buffered content is flushed only by close()
			// in finally, after the return value is chosen.
			writer = new BufferedWriter(new FileWriter(path));
			writer.write(content);

			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
		return false;
	}

	/**
	 * Gets the firmware files.
	 * 
	 * @return the firmware files
	 */
	public synchronized static String[] getFirmwareFiles() {
		// An empty array means the list has not been computed yet. If nothing is found,
		// listFirmwareFiles returns null, which is cached and never retried.
		if (cachedFirmwareFiles != null && cachedFirmwareFiles.length == 0) {
			cachedFirmwareFiles = listFirmwareFiles();
		}
		return cachedFirmwareFiles;
	}

	/**
	 * Gets the meta data int.
	 * 
	 * @param context
	 *            the context
	 * @param packageName
	 *            the package name
	 * @param key
	 *            the key
	 * @return the meta data int
	 */
	public static int getMetaDataInt(Context context, String packageName,
			String key) {
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(packageName,
							PackageManager.GET_META_DATA);
			// Returns -1 when there is no metadata or the key is absent; a key holding a non-int
			// value yields 0 from Bundle.getInt.
			Bundle bundle = ai.metaData;
			if (bundle.containsKey(key)) {
				return bundle.getInt(key);
			}
		} catch (Exception e) {
		}
		return -1;
	}

	/**
	 * Count slashes.
	 * 
	 * @param name
	 *            the name
	 * @return the int
	 */
	private static int countSlashes(String name) {
		// Starts at -1, so the result is the slash count minus one: "/system/lib" gives 1. In
		// searchFiles, paths with seven or more slashes are skipped.
		int cnt = -1;
		for (int i = 0; i < name.length(); i++) {
			if (name.charAt(i) == '/') {
				cnt++;
			}
		}
		return cnt;
	}

	/**
	 * Checks if is firmware name.
	 * 
	 * @param name
	 *            the name
	 * @return true, if is firmware name
	 */
	private static boolean isFirmwareName(String name) {

		// The match ignores case, unlike isBcmFirmwareName. "BCM4350A0.hcd" becomes "4350a0.hcd"
		// after the prefix is removed, which starts with chip id "4350".
		String tag = name.toLowerCase();
		if (tag.startsWith("bcm") && tag.endsWith(".hcd")) {
			tag = tag.substring(3);
			for (String id : chipIds) {
				if (tag.startsWith(id)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Find firmware in line.
	 * 
	 * @param dir
	 *            the dir
	 * @param line
	 *            the line
	 * @return the string
	 */
	private static String findFirmwareInLine(String dir, String line) {
		String tag = line.toLowerCase();
		if (tag.contains("bcm") || tag.contains(".hcd")) {
			// Splitting on single spaces yields empty tokens for ls column padding; they contain
			// neither marker and are skipped. The first token accepted by N.isANTFirmware is
			// returned as dir + name.
			String[] words = line.split(" ");
			for (String name : words) {
				tag = name.toLowerCase();
				if (tag.contains("bcm") || tag.contains(".hcd")) {
					tag = dir + name;
					if (N.isANTFirmware(tag)) {
						return tag;
					}
				}
			}
		}
		return null;
	}

	/**
	 * List firmware files.
	 * 
	 * @return the string[]
	 */
	private static String[] listFirmwareFiles() {
		List<String> result = new ArrayList<String>();
		for (String path : firmwarePaths) {
			try {
				File dir = new File(path);
				File[] files = dir.listFiles();
				for (File file : files) {
					String name = file.getName();
					if (isFirmwareName(name)) {
						// The first element is the directory; the remaining elements are bare file
						// names. Only the first directory with any match is returned, e.g.
						// {"/vendor/firmware/", "bcm4335a0.hcd"}.
						if (result.size() == 0) {
							result.add(path);
						}
						result.add(name);
					}
				}
				if (result.size() > 0) {
					return result.toArray(new String[0]);
				}
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Gets the remote address.
	 * 
	 * @return the remote address
	 */
	private static String getRemoteAddress() {
		// A missing or unreadable field gives -1, and anything outside 0..255 becomes 0. For
		// example, 16 gives "22:22:22:22:10:00" and -1 gives "22:22:22:22:00:00".
		int SOCK_SIGNAL_SIZE = getStaticIntField(BluetoothSocket.class,
				"SOCK_SIGNAL_SIZE", null);
		if (SOCK_SIGNAL_SIZE < 0 || SOCK_SIGNAL_SIZE > 255) {
			SOCK_SIGNAL_SIZE = 0;
		}
		String lastByte = String.format("%02x", SOCK_SIGNAL_SIZE) + ":00";
		return "22:22:22:22:" + lastByte;
	}

	private static UUID sppUuid = UUID
			.fromString("00000000-886a-448b-b838-861e902efc07");

	/**
	 * Open socket fd.
	 * 
	 * @param socketType
	 *            the socket type
	 * @return the int
	 */
	public static int openSocketFd(int socketType) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice bluetoothDevice = adapter
				.getRemoteDevice(getRemoteAddress());
		// Get a BluetoothSocket for a connection with the
		// given BluetoothDevice
		BluetoothSocket socket = null;
		try {
			socket = bluetoothDevice
					.createRfcommSocketToServiceRecord(sppUuid);
			// The private mType is overwritten before connect() so the connection uses the
			// requested socketType. mPfd exists only after connect() succeeds.
			Field mTypeField = socket.getClass().getDeclaredField("mType");
			mTypeField.setAccessible(true);
			mTypeField.setInt(socket, socketType);
			socket.connect();
			Field mPfdField = socket.getClass().getDeclaredField("mPfd");
			mPfdField.setAccessible(true);
			ParcelFileDescriptor pfd = (ParcelFileDescriptor) mPfdField
					.get(socket);
			// detachFd hands the descriptor to the caller, so the socket close in finally does not
			// close it. The caller owns the returned fd. Any failure returns -1.
			return pfd.detachFd();
		} catch (IOException e) {
			// Ignore
		} catch (NoSuchFieldException e) {
			// Ignore
		} catch (IllegalAccessException e) {
			// Ignore
		} finally {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				// Ignore
			}
		}
		return -1;
	}

	/**
	 * Open socket fd with port.
	 * 
	 * @param socketType
	 *            the socket type
	 * @param port
	 *            the port
	 * @return the int
	 */
	public static int openSocketFdWithPort(int socketType, int port) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice bluetoothDevice = adapter
				.getRemoteDevice(getRemoteAddress());
		// Get a BluetoothSocket for a connection with the
		// given BluetoothDevice
		BluetoothSocket socket = null;
		try {
			socket = bluetoothDevice
					.createRfcommSocketToServiceRecord(sppUuid);
			Field mTypeField = socket.getClass().getDeclaredField("mType");
			mTypeField.setAccessible(true);
			mTypeField.setInt(socket, socketType);

			// mPort is set alongside mType and before connect(), so the connection uses this port.
			Field mPortField = socket.getClass().getDeclaredField("mPort");
			mPortField.setAccessible(true);
			mPortField.setInt(socket, port);

			socket.connect();
			Field mPfdField = socket.getClass().getDeclaredField("mPfd");
			mPfdField.setAccessible(true);
			ParcelFileDescriptor pfd = (ParcelFileDescriptor) mPfdField
					.get(socket);
			return pfd.detachFd();
		} catch (IOException e) {
			// Ignore
		} catch (NoSuchFieldException e) {
			// Ignore
		} catch (IllegalAccessException e) {
			// Ignore
		} finally {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				// Ignore
			}
		}
		return -1;
	}

	/**
	 * Enable bluetooth.
	 */
	public static void enableBluetooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (!adapter.isEnabled()) {
			adapter.enable();
		}
	}


	/**
	 * Open market page.
	 * 
	 * @param context
	 *            the context
	 * @param packageName
	 *            the package name
	 */
	public static void openMarketPage(Context context, String packageName) {
		context.startActivity(new Intent(Intent.ACTION_VIEW)
				.setData(Uri.parse("market://details?id=" + packageName)));
	}

	/**
	 * Checks if is rooted.
	 * 
	 * @return true, if is rooted
	 */
	public static boolean isRooted() {
		// Only these four fixed su locations are checked.
		return fileExists("/system/xbin/su") || fileExists("/system/bin/su")
				|| fileExists("/sbin/su") || fileExists("/system/su");
	}

	/**
	 * Read text file.
	 * 
	 * @param path
	 *            the path
	 * @return the string
	 */
	public static String readTextFile(String path) {
		Scanner input = null;
		try {
			if (canReadFile(path)) {
				input = new Scanner(new File(path));
				// The "\A" delimiter returns the whole file as one token. An empty or unreadable
				// file ends up as null.
				String s = input.useDelimiter("\\A").next();
				return s;
			}
		} catch (Exception e) {
		} finally {
			if (input != null)
				input.close();
		}
		return null;
	}

	/**
	 * Show toast.
	 * 
	 * @param context
	 *            the context
	 * @param text
	 *            the text
	 */
	public static void showToast(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Checks if is bluetooth enabled.
	 * 
	 * @return true, if is bluetooth enabled
	 */
	public static boolean isBluetoothEnabled() {
		return BluetoothAdapter.getDefaultAdapter().isEnabled();
	}

	/** The Constant pluginPackages. */
	private static String[] pluginPackages = {
			"com.velrorel.antplus",
			"com.velrorel.btplugin"
	};

	/**
	 * Checks if is plugin package.
	 * 
	 * @param packageName
	 *            the package name
	 * @return true, if is plugin package
	 */
	private static boolean isPluginPackage(String packageName) {
		if (packageName != null) {
			for (String name : pluginPackages) {
				// This is a prefix match, so sub-packages of a listed name also count as plugins.
				if (packageName.startsWith(name)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Gets the installed plugins.
	 * 
	 * @param context
	 *            the context
	 * @return the installed plugins
	 */
	public static List<PackageInfo> getInstalledPlugins(Context context) {
		List<PackageInfo> result = new ArrayList<PackageInfo>();
		List<PackageInfo> packages = context
				.getPackageManager()
				.getInstalledPackages(0);
		for (PackageInfo info : packages) {
			// Packages without a versionName are excluded even if the name matches.
			if ((info.versionName != null && isPluginPackage(info.packageName))) {
				result.add(info);
			}
		}
		return result;
	}

	/**
	 * Uninstall package.
	 * 
	 * @param context
	 *            the context
	 * @param packageName
	 *            the package name
	 */
	public static void uninstallPackage(Context context, String packageName) {
		Uri uri = Uri.parse("package:" + packageName);
		log.trace("onUninstall uri: " + uri);
		Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE,
				uri);
		context.startActivity(uninstallIntent);
	}

	/** The Constant superUserPackages. */
	private static final String superUserPackages[] = {
			"eu.chainfire.supersu",
			"com.koushikdutta.superuser",
			"com.noshufou.android.su"
	};

	/**
	 * Gets the super user info.
	 * 
	 * @param context
	 *            the context
	 * @return the super user info
	 */
	public static String getSuperUserInfo(Context context) {
		// The first installed package in list order wins. A null version name is concatenated as
		// "name@null".
		for (String name : superUserPackages) {
			if (isPackageInstalled(context, name)) {
				String version = getVersionName(context, name);
				return name + "@" + version;
			}
		}
		return "";
	}

	/**
	 * Restart bluetooth.
	 */
	public static void restartBluetooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Does nothing when Bluetooth is off. The 500 ms pause is fixed and does not wait for the
		// adapter to report it is off.
		if (adapter.isEnabled()) {
			adapter.disable();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			adapter.enable();
		}
	}

	/**
	 * Make directories.
	 * 
	 * @param path
	 *            the path
	 * @return true, if successful
	 */
	public static boolean makeDirectories(String path) {
		try {
			return new File(path).mkdirs();
		} catch (SecurityException e) {
		}
		return false;
	}

	/**
	 * Open web search.
	 * 
	 * @param context
	 *            the context
	 * @param search
	 *            the search
	 */
	public static void openWebSearch(Context context, String search) {
		// Null or empty search text opens nothing.
		if (search != null && !search.isEmpty()) {
			Uri uri = Uri.parse("http://www.google.com/#q=" + search);
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}

	/**
	 * Launch package.
	 * 
	 * @param context
	 *            the context
	 * @param launchPackage
	 *            the launch package
	 * @param action
	 *            the action
	 * @return true, if successful
	 */
	public static boolean launchPackage(Context context, String launchPackage,
			String action) {
		Intent intent = context.getPackageManager()
				.getLaunchIntentForPackage(launchPackage);
		if (intent != null) {
			// The launched package receives the caller's package name and the requested action as
			// extras.
			intent.putExtra("launchPackageName", context.getPackageName());
			intent.putExtra("action", action);
			context.startActivity(intent);
			return true;
		}
		return false;
	}

	/**
	 * Creates the shareable file.
	 * 
	 * @param fullPath
	 *            the full path
	 * @return true, if successful
	 */
	public static boolean createShareableFile(String fullPath) {
		File file = null;
		try {
			file = new File(fullPath);
			// Returns false if the file already exists; the share mode is applied only to a file
			// created here.
			if (!file.createNewFile()) {
				return false;
			}
			N.setFileShareMode(fullPath, 1);
		} catch (SecurityException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Read bytes.
	 * 
	 * @param path
	 *            the path
	 * @return the byte[]
	 */
	private static byte[] readBytes(String path) {
		File file = new File(path);
		DataInputStream input = null;
		try {
			input = new DataInputStream(new FileInputStream(file));
			byte[] buffer = new byte[(int) file.length()];

			input.readFully(buffer);
			return buffer;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			if (input != null) {
				try {
					input.close();
				} catch (IOException e1) {
				}
			}
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			if (input != null) {
				try {
					input.close();
				} catch (IOException e1) {
				}
			}
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e1) {
				}
			}
		}
	}

	/**
	 * Check file usage.
	 * 
	 * @param path
	 *            the path
	 * @return the string
	 */
	public static String checkFileUsage(String path) {
		// Returns "" for a missing file, a symlink, or a file containing the marker. Otherwise,
		// including when the bytes cannot be read, the "already used" message is returned.
		if (!fileExists(path)) {
			return "";
		}
		if (N.isSymlink(path)) {
			return "";
		}
		{
			byte[] bytes = readBytes(path);
			if (bytes != null) {
				// a file containing the marker is not reported as in use
				byte[] pattern = "Sample Vendor".getBytes();
				boolean found = false;
				for (int i = 0; i <= bytes.length - pattern.length; i++) {
					found = true;
					for (int j = 0; j < pattern.length; j++) {
						if (bytes[i + j] != pattern[j]) {
							found = false;
							break;
						}
					}
					if (found) {
						break;
					}
				}
				if (found) {
					return "";
				}
			}
		}
		return path + " file already used by system!";
	}

	/**
	 * Gets the external storage path.
	 * 
	 * @return the external storage path
	 */
	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}

	/**
	 * Checks if is null or empty.
	 * 
	 * @param input
	 *            the input
	 * @return true, if is null or empty
	 */
	public static boolean isNullOrEmpty(String input) {
		return input == null || input.isEmpty();
	}

	
	/**
	 * Can read file.
	 * 
	 * @param path
	 *            the path
	 * @return true, if successful
	 */
	private static boolean canReadFile(String path) {
		try {
			File file = new File(path);
			return file.canRead();
		} catch (Exception e) {
		}
		return false;
	}

}
