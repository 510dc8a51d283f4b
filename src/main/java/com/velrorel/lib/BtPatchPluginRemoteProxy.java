/*
 * Client-side Binder proxy that serializes each BtPatchPluginInterface call into a Parcel and
 * sends it to the remote stub. Every method obtains a data and a reply Parcel and writes the
 * interface token and the arguments. It calls transact with the method's code and flags 0, which
 * waits for the reply. It then rethrows any remote exception through readException, reads the
 * result, and recycles both parcels in finally. The write order of each method must match the read
 * order in BtPatchPluginStub.onTransact.
 */
package com.velrorel.lib;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side proxy for the com.velrorel.lib.IBtPatchPlugin interface.
 */
final class BtPatchPluginRemoteProxy implements BtPatchPluginInterface {
	/**
	 * Binder of the remote service, returned by asBinder and used for every transact.
	 */
	private IBinder remote;

	// constructor ////////////////////////////////////////////////////////////////

	BtPatchPluginRemoteProxy(IBinder remote) {
		this.remote = remote;
	}

	// IBinder ////////////////////////////////////////////////////////////////////

	@Override
	public IBinder asBinder() {
		return remote;
	}

	// IBtPatchPlugin //////////////////////////////////////////////////////////////

	@Override
	public final int runPatch(String libPath, int testMode) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// The token must be written first, because the stub's enforceInterface checks it
			// before reading the arguments.
			data.writeInterfaceToken(BtPatchPluginStub.DESCRIPTOR);
			data.writeString(libPath);
			data.writeInt(testMode);
			remote.transact(3, data, reply, 0);
			// readException must come before readInt, because the stub writes its no-exception
			// marker ahead of the result.
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			// Parcels come from a pool through obtain, so both are returned even when transact or
			// readException throws.
			data.recycle();
		}
	}

	@Override
	public final String getPluginName() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(BtPatchPluginStub.DESCRIPTOR);
			remote.transact(1, data, reply, 0);
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final String getStatus(boolean extended) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(BtPatchPluginStub.DESCRIPTOR);
			// A boolean travels as an int, 1 or 0, and the stub turns any nonzero value back into
			// true.
			data.writeInt(extended ? 1 : 0);
			remote.transact(2, data, reply, 0);
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setFlag(String tag, int value) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(BtPatchPluginStub.DESCRIPTOR);
			data.writeString(tag);
			data.writeInt(value);
			// Code 4 carries no result, but the reply is still read so that a remote exception
			// surfaces as a local throw.
			remote.transact(4, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setOption(String name, int value) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(BtPatchPluginStub.DESCRIPTOR);
			data.writeString(name);
			data.writeInt(value);
			remote.transact(5, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final String getDebugLog() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(BtPatchPluginStub.DESCRIPTOR);
			remote.transact(6, data, reply, 0);
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
