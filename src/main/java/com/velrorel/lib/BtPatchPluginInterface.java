package com.velrorel.lib;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Transaction codes are getPluginName 1, getStatus 2, runPatch 3, setFlag 4, setOption 5 and
 * getDebugLog 6. The stub and the proxy must agree on them.
 */
public interface BtPatchPluginInterface extends IInterface {
	public int runPatch(final String libPath, final int logLevel) throws RemoteException;
	public String getPluginName() throws RemoteException;
	public String getStatus(boolean detailed) throws RemoteException;
	public void setFlag(String tag, int value) throws RemoteException;
	public void setOption(String name, int value) throws RemoteException;
	public String getDebugLog() throws RemoteException;
}
