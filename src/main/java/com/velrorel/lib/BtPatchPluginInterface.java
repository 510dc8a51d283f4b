package com.velrorel.lib;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Transaction codes are getPluginName 1, getStatus 2 and runPatch 3. The stub and the proxy must
 * agree on them.
 */
public interface BtPatchPluginInterface extends IInterface {
	public int runPatch(final String libPath, final int logLevel) throws RemoteException;
	public String getPluginName() throws RemoteException;
	public String getStatus(boolean detailed) throws RemoteException;
}
