/*
 * Binder interface of the WNS service, covering ping, client setup, command invocation with a
 * callback, account and ticket queries, push state and config. Stub.onTransact reads each call's
 * arguments in the order Proxy.call writes them, runs the method and always answers with
 * writeValue, which writes null for void methods. Proxy routes every method through call, which
 * chooses a Parcel writer by each argument's runtime type and returns readValue for the caller to
 * cast. Codes run consecutively from FIRST_CALL_TRANSACTION, so inserting a method shifts every
 * later code on both sides.
 */
package com.tencent.wns.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.B2Ticket;

import java.util.HashMap;
import java.util.Map;

/**
 * WNS 服务的 Binder 接口
 */
public interface IWnsService extends IInterface {

	boolean ping() throws RemoteException;

	/**
	 * @return 服务进程 pid, 失败为 Integer.MIN_VALUE
	 */
	int setClientInfo(Bundle info) throws RemoteException;

	void setExtraParams(String key, String value) throws RemoteException;

	void invoke(int cmd, Bundle args, IRemoteCallback callback) throws RemoteException;

	Map getLoginedAccounts() throws RemoteException;

	A2Ticket getA2Ticket(String nameAccount) throws RemoteException;

	Map getA2TicketList(String[] nameAccounts) throws RemoteException;

	B2Ticket getB2Ticket(long uin) throws RemoteException;

	void setPushState(long uin, boolean enabled, int flag) throws RemoteException;

	int getServerState() throws RemoteException;

	Map getConfig() throws RemoteException;

	public static abstract class Stub extends Binder implements IWnsService {
		private static final String DESCRIPTOR = "com.tencent.wns.ipc.IWnsService";
		static final int PING = IBinder.FIRST_CALL_TRANSACTION;
		static final int SET_CLIENT_INFO = PING + 1;
		static final int SET_EXTRA_PARAMS = PING + 2;
		static final int INVOKE = PING + 3;
		static final int GET_LOGINED_ACCOUNTS = PING + 4;
		static final int GET_A2_TICKET = PING + 5;
		static final int GET_A2_TICKET_LIST = PING + 6;
		static final int GET_B2_TICKET = PING + 7;
		static final int SET_PUSH_STATE = PING + 8;
		static final int GET_SERVER_STATE = PING + 9;
		static final int GET_CONFIG = PING + 10;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IWnsService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			return local instanceof IWnsService ? (IWnsService) local : new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Codes outside PING..GET_CONFIG go to Binder's default handling; everything inside
			// the range belongs to this interface.
			if (code < PING || code > GET_CONFIG) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			ClassLoader loader = getClass().getClassLoader();
			Object result = null;
			switch (code) {
			case PING:
				result = ping();
				break;
			case SET_CLIENT_INFO:
				result = setClientInfo(data.readBundle(loader));
				break;
			case SET_EXTRA_PARAMS:
				setExtraParams(data.readString(), data.readString());
				break;
			case INVOKE:
				// The callback arrives as a strong binder and is wrapped by
				// IRemoteCallback.Stub.asInterface, which yields a Proxy unless the callback lives
				// in this process.
				invoke(data.readInt(), data.readBundle(loader), IRemoteCallback.Stub.asInterface(data.readStrongBinder()));
				break;
			case GET_LOGINED_ACCOUNTS:
				result = getLoginedAccounts();
				break;
			case GET_A2_TICKET:
				result = getA2Ticket(data.readString());
				break;
			case GET_A2_TICKET_LIST:
				result = getA2TicketList(data.createStringArray());
				break;
			case GET_B2_TICKET:
				result = getB2Ticket(data.readLong());
				break;
			case SET_PUSH_STATE:
				// The order mirrors Proxy.setPushState: uin as a long, the boolean as an int where
				// non-zero means true, then flag.
				setPushState(data.readLong(), data.readInt() != 0, data.readInt());
				break;
			case GET_SERVER_STATE:
				result = getServerState();
				break;
			// Given the range check above, only GET_CONFIG reaches this branch; a new code added
			// inside the range without its own case would land here too.
			default:
				result = getConfig();
				break;
			}
			reply.writeNoException();
			// Every result goes out through writeValue, null included, and Proxy reads it back
			// with readValue, so the two calls have to stay paired.
			reply.writeValue(result);
			return true;
		}

		private static class Proxy implements IWnsService {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			/**
			 * Arguments are written in the order given, each by its runtime type. Ints, longs and
			 * booleans arrive boxed through the varargs, a boolean becomes 1 or 0, and anything
			 * matching no branch is cast to String.
			 */
			private Object call(int code, Object... args) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					for (Object arg : args) {
						if (arg instanceof IRemoteCallback) {
							data.writeStrongBinder(((IRemoteCallback) arg).asBinder());
						} else if (arg instanceof Bundle) {
							data.writeBundle((Bundle) arg);
						} else if (arg instanceof String[]) {
							data.writeStringArray((String[]) arg);
						} else if (arg instanceof Long) {
							data.writeLong((Long) arg);
						} else if (arg instanceof Integer) {
							data.writeInt((Integer) arg);
						} else if (arg instanceof Boolean) {
							data.writeInt((Boolean) arg ? 1 : 0);
						} else {
							data.writeString((String) arg);
						}
					}
					remote.transact(code, data, reply, 0);
					reply.readException();
					// This class's loader is passed so Parcelable results such as A2Ticket and
					// B2Ticket can be rebuilt.
					return reply.readValue(getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean ping() throws RemoteException {
				// Unboxes the Boolean that onTransact wrote with writeValue.
				return (Boolean) call(PING);
			}

			@Override
			public int setClientInfo(Bundle info) throws RemoteException {
				return (Integer) call(SET_CLIENT_INFO, info);
			}

			@Override
			public void setExtraParams(String key, String value) throws RemoteException {
				call(SET_EXTRA_PARAMS, key, value);
			}

			@Override
			public void invoke(int cmd, Bundle args, IRemoteCallback callback) throws RemoteException {
				call(INVOKE, cmd, args, callback);
			}

			@Override
			public Map getLoginedAccounts() throws RemoteException {
				return (Map) call(GET_LOGINED_ACCOUNTS);
			}

			@Override
			public A2Ticket getA2Ticket(String nameAccount) throws RemoteException {
				return (A2Ticket) call(GET_A2_TICKET, nameAccount);
			}

			@Override
			public Map getA2TicketList(String[] nameAccounts) throws RemoteException {
				// Casting to Object makes the array a single vararg element; without the cast the
				// String[] itself would become args, and each name would be written as a separate
				// String.
				return (HashMap) call(GET_A2_TICKET_LIST, (Object) nameAccounts);
			}

			@Override
			public B2Ticket getB2Ticket(long uin) throws RemoteException {
				return (B2Ticket) call(GET_B2_TICKET, uin);
			}

			@Override
			public void setPushState(long uin, boolean enabled, int flag) throws RemoteException {
				call(SET_PUSH_STATE, uin, enabled, flag);
			}

			@Override
			public int getServerState() throws RemoteException {
				return (Integer) call(GET_SERVER_STATE);
			}

			@Override
			public Map getConfig() throws RemoteException {
				return (Map) call(GET_CONFIG);
			}
		}
	}
}
