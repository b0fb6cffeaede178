/*
 * Binder interface through which the service calls a client back with one Bundle. Stub is the
 * receiving side. asInterface returns the local object when caller and Stub share a process, and
 * otherwise a Proxy that marshals the call into a transaction the remote onTransact unpacks. Both
 * sides rely on the same descriptor and transaction code.
 */
package com.tencent.wns.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 服务回调客户端的 Binder 接口
 */
public interface IRemoteCallback extends IInterface {

	void onRemoteCallback(Bundle data) throws RemoteException;

	public static abstract class Stub extends Binder implements IRemoteCallback {
		private static final String DESCRIPTOR = "com.tencent.wns.ipc.IRemoteCallback";
		static final int TRANSACTION_onRemoteCallback = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			// Registering the descriptor lets queryLocalInterface find this object, which is how
			// asInterface avoids marshalling within one process.
			attachInterface(this, DESCRIPTOR);
		}

		public static IRemoteCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			return local instanceof IRemoteCallback ? (IRemoteCallback) local : new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == TRANSACTION_onRemoteCallback) {
				// Rejects a parcel whose interface token differs from DESCRIPTOR before reading
				// the Bundle.
				data.enforceInterface(DESCRIPTOR);
				onRemoteCallback(data.readBundle(getClass().getClassLoader()));
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IRemoteCallback {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void onRemoteCallback(Bundle bundle) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeBundle(bundle);
					// Flags 0 makes this a two-way call that waits for onTransact; readException
					// then rethrows any exception the remote side wrote.
					remote.transact(TRANSACTION_onRemoteCallback, data, reply, 0);
					reply.readException();
				} finally {
					// Both parcels return to the pool even when transact throws.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
