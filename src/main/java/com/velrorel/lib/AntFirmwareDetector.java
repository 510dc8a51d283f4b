package com.velrorel.lib;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class AntFirmwareDetector {
	@SuppressWarnings("unused")
	private static final TaggedLog log = new TaggedLog("AntDetector");

	/**
	 * Scanned in this order, and scanning stops at the first directory holding a file that passes
	 * the ANT check, so earlier entries take precedence.
	 */
	private final static String[] firmwareDirs = new String[] {
			"/vendor/firmware/",
			"/system/etc/firmware/",
			"/system/bin/"
	};

	/**
	 * Result of the device-type switch in the constructor; read only through isDetected.
	 */
	private boolean detected = false;

	/**
	 * Static, so it is shared by all instances; it is set only while empty, so the first matching
	 * name seen by any instance wins and stays.
	 */
	private static String bcmChipName = "";
	private String firmwareName = "";
	/**
	 * True only when scanFirmwareDirs met a BCM .hcd file that N.isANTFirmware accepts.
	 */
	private boolean found = false;

	/**
	 * Filled at most once, by the first getFirmwareReport call that finds no firmware list, and
	 * reused by later calls.
	 */
	private static String systemFileList = null;
	private static List<String> searchResults = null;

	// ///////////////////////////////////////////////////////////////////////

	public AntFirmwareDetector() {
		// The scan must run first, because several of the cases below depend on found.
		scanFirmwareDirs();

		switch (DeviceInfo.getDeviceType()) {
		case DeviceInfo.DEV_NEXUS_N5:
			// With SDK 21 or later, detected is true whatever the scan found; below that, it is
			// true only when no ANT firmware file was found.
			detected = (DeviceInfo.sdkVersion >= DeviceInfo.ANDROID_VERSION_5_X_LOLLIPOP || !found);
			break;
		case DeviceInfo.DEV_LG_G2_D802:
			detected = true;
			break;
		case DeviceInfo.DEV_HTC_M7:
			detected = !found;
			break;
		case DeviceInfo.DEV_SAMSUNG_Nexus_10:
		case DeviceInfo.DEV_HUAWEI_NEXUS_6P:
			detected = false;
			break;
		default:
			detected = !found;
			break;
		} // switch
	} // constructor

	// ///////////////////////////////////////////////////////////////////////

	/**
	 * Checks if given file name matches a broadcom firmware file. This is
	 * determined by { string "bcm" followed by string found in chipIds list }
	 * 
	 * @param fileName
	 *            file name without path
	 * @return chip code if matches else empty string
	 */
	private static String matchBcmFirmware(String fileName) {
		// The match ignores case: "BCM" + chip + ".HCD" is handled like the lowercase form. A name
		// such as "bcmabc1.hcd" with a chipIds entry "abc" gives "bcmabc". The first entry in
		// chipIds order whose text prefixes the rest of the name wins, so an earlier short entry
		// shadows a longer one.
		String lFileName = fileName.toLowerCase();

		if (lFileName.startsWith("bcm") && lFileName.endsWith(".hcd")) {
			String probeChipId = lFileName.substring(3);

			for (String chipId : BluetoothUtils.chipIds) {
				if (probeChipId.startsWith(chipId)) {
					return "bcm" + chipId;
				}
			}
		}

		return "";
	}

	/**
	 * 
	 * @return string report containing found firmware files info or file list
	 *         if none found
	 **/
	public synchronized static String getFirmwareReport() {
		String possibleAntFirmwareChip = "";
		String systemFileList = null;
		String report = "";

		// The expensive dump and full file-system search run only when BluetoothUtils has no
		// firmware list and no earlier call has done them.
		if (BluetoothUtils.getFirmwareFiles() == null) {
			if (AntFirmwareDetector.systemFileList == null) {
				searchResults = new ArrayList<String>();

				// This assigns the static field; the local variable of the same name above is set
				// only when no firmware names were collected.
				AntFirmwareDetector.systemFileList = BluetoothUtils.dumpFirmwareFiles(true);
				BluetoothUtils.searchFiles("/", new String[] { "bcm", ".hcd" }, searchResults, true);
			}
		}

		String[] firmwareFiles = BluetoothUtils.getFirmwareFiles();

		if (firmwareFiles != null) {
			// first entry is the directory, the rest are file names
			for (int i = 1; i < firmwareFiles.length; i++) {
				// Entry 0 is the directory, so "/vendor/firmware/" + "x.hcd" gives the full path
				// to check. Names that pass the ANT check are marked with a leading "*".
				String currentFile = firmwareFiles[0] + firmwareFiles[i];

				if (N.isANTFirmware(currentFile)) {
					possibleAntFirmwareChip += "*";
				}

				possibleAntFirmwareChip += firmwareFiles[i] + " ";
			} // for
		}

		// When no names were collected, the chip is reported as "Unknown" and the cached system
		// file list is attached to the report for inspection.
		if (possibleAntFirmwareChip.isEmpty()) {
			possibleAntFirmwareChip = "Unknown";
			systemFileList = AntFirmwareDetector.systemFileList;
		}

		// This section is added only when the full search has run, and it prints " NOT found" when
		// that search produced no results.
		if (searchResults != null) {
			report += "\n\nFirmware search result:";

			if (searchResults.size() > 0) {
				for (String s : searchResults) {
					report += "\n" + s;
				}
			} else {
				report += " NOT found";
			}

			report += "\n";
		}

		StringBuilder sb = new StringBuilder();

		if (BluetoothUtils.isNullOrEmpty(possibleAntFirmwareChip)) {
			sb.append(report).append('\n');
			sb.append("\nBCM Bluetooth chip: ").append(bcmChipName);
		}

		else {
			sb.append(report).append('\n');
			sb.append("\nPossible ANT+ Bluetooth firmware: ").append(possibleAntFirmwareChip);
		}

		if (systemFileList != null) {
			sb.append("\nSystem file list:\n").append(systemFileList);
		}

		return sb.toString();
	}

	// ///////////////////////////////////////////////////////////////////////

	private void scanFirmwareDirs() {

		for (String firmwarePath : firmwareDirs) {
			try {
				// listFiles returns null for a missing or unreadable directory, which simply skips
				// it. Any exception is swallowed, and the scan moves on to the next directory.
				File[] files = new File(firmwarePath).listFiles();

				if (files != null) {
					for (File file : files) {
						String fileName = file.getName();

						if (bcmChipName.isEmpty() && BluetoothUtils.isBcmFirmwareName(fileName)) {
							bcmChipName = firmwarePath + fileName;
						}

						String ref = matchBcmFirmware(fileName);

						if (!ref.isEmpty()) {
							// The first ANT-capable match ends the whole scan with found set,
							// replacing any earlier plain BCM name.
							if (N.isANTFirmware(file.getAbsolutePath())) {
								firmwareName = ref;
								found = true;
								return;
							} // if ANT

							// Without an ANT match, the first BCM firmware seen is kept as
							// firmwareName.
							if (firmwareName.isEmpty()) {
								firmwareName = ref;
							}
						} // if BCM
					} // foreach file
				} // if

			} catch (Exception e) {
			}
		} // foreach dir
	} // scanDirs

	public final boolean isDetected() {
		return detected;
	}

}
