/*
 * Classifies the device from android.os.Build fields and answers Android version questions.
 * getDeviceType maps manufacturer and hardware names to a DEV_ code the first time it is called
 * and caches it. isAffectedDevice and AntFirmwareDetector depend on that code, together with the
 * SDK level read once at class load.
 */
package com.velrorel.lib;

import android.os.Build;

public final class DeviceInfo {
	@SuppressWarnings("unused")
	private static final TaggedLog log = new TaggedLog("DevInfo");
	
	public static final int ANDROID_VERSION_5_X_LOLLIPOP =  21;
	public static final int ANDROID_VERSION_6_X_MARSHMALLOW =  23;
	public static final int ANDROID_VERSION_7_X_NOUGAT =  24;
	
	/**
	 * API level, read once when the class loads.
	 */
	public static final int sdkVersion = Build.VERSION.SDK_INT;
	private static String releaseName = "";
	
	static {
		releaseName = Build.VERSION.RELEASE;
	}
	
    /**
     * SDK 23 or later is always affected. Below that, CyanogenMod is never affected. Otherwise the
     * release must be "4.4.4" or SDK 21 or later, and the device must be one of five listed types.
     * For example, SDK 22 on a Nexus 6 without CyanogenMod gives true, and SDK 19 with release
     * "4.4.2" gives false.
     */
    public static boolean isAffectedDevice() {
        if (DeviceInfo.sdkVersion >= ANDROID_VERSION_6_X_MARSHMALLOW)
            return true;

        if (BluetoothUtils.isCyanogenMod())
            return false;

        return ("4.4.4".equals(DeviceInfo.releaseName) || DeviceInfo.sdkVersion >= ANDROID_VERSION_5_X_LOLLIPOP) &&
               (getDeviceType() == DEV_NEXUS_N5 ||
                getDeviceType() == DEV_SAMSUNG_Nexus_10 ||
                getDeviceType() == DEV_MOTOROLA_NEXUS_6 ||
                getDeviceType() == DEV_HTC_NEXUS_N9 ||
                getDeviceType() == DEV_HUAWEI_NEXUS_6P
               );
    }
	
	/**
	 * Only fills the device-code cache as a side effect; the result is always true.
	 */
	public static boolean checkDevice() {
		getDeviceType();
		
		return true;
	}
	
	public static boolean isMarshmallowOrLater() {
		return sdkVersion >= ANDROID_VERSION_6_X_MARSHMALLOW;
	}
	
	public static boolean isNougatOrLater() {
		return sdkVersion >= ANDROID_VERSION_7_X_NOUGAT;
	}
	
	public static final int DEV_NEXUS_N5 = 0;
	public static final int DEV_LG_G2_D802 = 1;
	public static final int DEV_HTC_M7 = 2;
	public static final int DEV_LG_OTHER = 3;
	public static final int DEV_HTC_OTHER = 4;
	public static final int DEV_SAMSUNG_Nexus_10 = 5;
	public static final int DEV_SAMSUNG_OTHER = 6;
	public static final int DEV_MOTOROLA_NEXUS_6 = 7;
	public static final int DEV_MOTOROLA_OTHER = 8;
	public static final int DEV_HTC_NEXUS_N9 = 9;
	public static final int DEV_HUAWEI_NEXUS_6P = 10;
	public static final int DEV_HUAWEI_OTHER = 11;
	public static final int DEV_GOOGLE_PIXEL_XL = 12;
	public static final int DEV_GOOGLE_PIXEL = 13;
	public static final int DEV_PIXEL_C = 14;
	public static final int DEV_GOOGLE_OTHER = 15;
	public static final int DEV_NEXUS_N5X = 16;
	public static final int DEV_UNKNOWN = 1000;

    /**
     * -1 means not yet computed. The first getDeviceType call replaces it with a DEV_ code, which
     * all later calls return.
     */
    private static int deviceCode = -1;

	public static int getDeviceType() {
		if (deviceCode == -1) {
		    // Set first, so a manufacturer not named below leaves DEV_UNKNOWN.
		    deviceCode = DEV_UNKNOWN;
			
			// The manufacturer is upper-cased, so "lge" and "LGE" both match. LGE compares
			// HARDWARE exactly, while the other brands test HARDWARE with startsWith, and HTC also
			// matches MODEL exactly.
			switch (android.os.Build.MANUFACTURER.toUpperCase()) {
			    case "LGE":
			        if ("hammerhead".equals(android.os.Build.HARDWARE)) {
			            deviceCode = DEV_NEXUS_N5;
			        } else if ("bullhead".equals(android.os.Build.HARDWARE)) {
                        deviceCode = DEV_NEXUS_N5X;
                    } else if ("g2".equals(android.os.Build.HARDWARE)) {
                        deviceCode = DEV_LG_G2_D802;
                    } else {
                        deviceCode = DEV_LG_OTHER;
                    }
    
                    break;
    
                case "HTC":
                    if (android.os.Build.HARDWARE.startsWith("m7")) {
                        deviceCode = DEV_HTC_M7;
                    } else if (android.os.Build.MODEL.equals("Nexus 9")) {
                        deviceCode = DEV_HTC_NEXUS_N9;
                    } else
                        deviceCode = DEV_HTC_OTHER;
    
                    break;
    
                case "SAMSUNG":
                    if (android.os.Build.HARDWARE.startsWith("manta")) {
                        deviceCode = DEV_SAMSUNG_Nexus_10;
                    } else {
                        deviceCode = DEV_SAMSUNG_OTHER;
                    }
    
                    break;
                case "MOTOROLA":
                    if (android.os.Build.HARDWARE.startsWith("shamu")) {
                        deviceCode = DEV_MOTOROLA_NEXUS_6;
                    } else {
                        deviceCode = DEV_MOTOROLA_OTHER;
                    }
    
                    break;
                case "HUAWEI":
                    if (android.os.Build.HARDWARE.startsWith("angler")) {
                        deviceCode = DEV_HUAWEI_NEXUS_6P;
                    } else {
                        deviceCode = DEV_HUAWEI_OTHER;
                    }
    
                    break;
                case "GOOGLE":
                    if (android.os.Build.HARDWARE.startsWith("dragon")) {
                        deviceCode = DEV_PIXEL_C;
                    } else if (android.os.Build.HARDWARE.startsWith("marlin")) {
                        deviceCode = DEV_GOOGLE_PIXEL_XL;
                    }  else if (android.os.Build.HARDWARE.startsWith("sailfish")) {
                        deviceCode = DEV_GOOGLE_PIXEL;
                    } else
                        deviceCode = DEV_GOOGLE_OTHER;
                    break;
			}
		} // if unknown

		return deviceCode;
	}

    // hardware name of the form "mt" followed by a digit 1-9 and more characters
    public static boolean isMediaTek() {
        // "mt6735" gives true: it starts with "mt", its length 6 is over 4, and '6' is in
        // '1'..'9'. "mt0xx" and "mt67" give false, because of the digit and the length.
        String SoCName = android.os.Build.HARDWARE.toLowerCase();

        return ((SoCName.startsWith("mt")) &&
                (4 < SoCName.length()) &&
                ('1' <= SoCName.charAt(2)) &&
                (SoCName.charAt(2) <= '9')
        );
    } // isMediaTek

    public static boolean isCyanogenOS() {
		// HOST is compared in full, ignoring case, while the DISPLAY and PRODUCT prefix checks are
		// case-sensitive. Any one match is enough.
		return
            (Build.HOST.compareToIgnoreCase("cyanogenmod") == 0) ||
            Build.DISPLAY.startsWith("cyanogenmod") ||
            (Build.PRODUCT.startsWith("lineage_")) ||
            (Build.DISPLAY.startsWith("lineage_"));
	}

}
