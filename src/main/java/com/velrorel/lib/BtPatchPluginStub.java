/*
 * Server-side Binder base for the plugin interface. asInterface picks a direct object or a proxy,
 * and onTransact decodes incoming calls and dispatches them to the abstract interface methods that
 * a subclass implements. Each code checks the interface token, reads the arguments in the proxy's
 * order, calls the method, and writes a no-exception marker followed by any result.
 */
package com.velrorel.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder stub for the com.velrorel.lib.IBtPatchPlugin interface.
 */
public abstract class BtPatchPluginStub extends Binder implements BtPatchPluginInterface {
	public static final String DESCRIPTOR = "com.velrorel.lib.IBtPatchPlugin";

	/**
	 * A null binder gives null. A binder in the same process returns the local object itself, so
	 * calls skip parceling; otherwise the result is a BtPatchPluginRemoteProxy.
	 */
	public static BtPatchPluginInterface asInterface(IBinder binder) {
		if (binder == null) {
			return null;
		}
		IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
		if ((iface != null) && (iface instanceof BtPatchPluginInterface)) {
			return (BtPatchPluginInterface) iface;
		}
		return new BtPatchPluginRemoteProxy(binder);
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		String s;
		switch (code) {
		// Answers the framework's descriptor query without checking any token.
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
			
		case 1:
			data.enforceInterface(DESCRIPTOR);
			s = getPluginName();
			reply.writeNoException();
			reply.writeString(s);
			return true;
		
		case 2:
			data.enforceInterface(DESCRIPTOR);
			boolean extended = (data.readInt() != 0);
			s = getStatus(extended);
			reply.writeNoException();
			reply.writeString(s);
			return true;
		
		case 3:
			data.enforceInterface(DESCRIPTOR);
			// Argument expressions run left to right, so the String is read before the int,
			// matching the proxy's write order.
			int retval = runPatch(data.readString(), data.readInt());
			reply.writeNoException();
			reply.writeInt(retval);
			return true;

		case 4:
			data.enforceInterface(DESCRIPTOR);
			setFlag(data.readString(), data.readInt());
			reply.writeNoException();
			return true;

		case 5:
			data.enforceInterface(DESCRIPTOR);
			setOption(data.readString(), data.readInt());
			reply.writeNoException();
			return true;

		case 6:
			data.enforceInterface(DESCRIPTOR);
			s = getDebugLog();
			reply.writeNoException();
			reply.writeString(s);
			return true;
		}
		// Unknown codes fall back to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
