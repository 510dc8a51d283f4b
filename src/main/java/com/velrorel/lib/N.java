/*
 * Exposes native Bluetooth patch routines as static methods. The static block loads the native
 * library when the class is first initialized, so if the library is missing, the first use of any
 * member fails with an UnsatisfiedLinkError.
 */
package com.velrorel.lib;

// Bindings into the native z2_bt_patch library; names are fixed by the native side.
public final class N  {
  static {
    System.loadLibrary("z2_bt_patch");
  }

  /**
   * Both public wrappers return their private native call's string unchanged: m3 here, and m7 for
   * getFirmwarePath.
   */
  public static final String getBtStackName() {
    return m3();
  }
  public static String getFirmwarePath() {
    return N.m7();
  }
  /**
   * Being private, these natives can be called only from inside N, where m3 and m7 back the two
   * wrappers above.
   */
  private static native byte[] n18(int i);

  private static native String n14(int i);

  private static native int n11(int i);

  private static native boolean n1(int i, int j);
  private static native boolean n4(int i, String prop);
  private static native String m7();
  private static native String m3();
  private static native int m9(String path);
  private static native boolean n19(boolean enabled);
  private static native void n51();
  public static native String getBtDebugLog(int i);
  public static native boolean setFileShareMode(String path, int mode);
  public static native boolean killBtProcess();

  public static native boolean isSymlink(String path);
  public static native boolean copyFile(String srcPath, String targetPath);
  public static native String getSysProp(String name);
  public static native String getDebugLog();
  public static native String getBtPatchRunningVersion(int btIndex);
  public static native boolean isSameFile(String srcPath, String targetPath);
  public static native boolean removeFile(String filePath);
  public static native boolean makeSymlink(String targetPath, String linkPath);
  public static native boolean isANTFirmware(String path);
  public static native boolean rename(String src, String dst);
  public static native String readSymlink(String s);

}
