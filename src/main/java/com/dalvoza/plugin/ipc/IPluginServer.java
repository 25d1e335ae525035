/*
 * Binder interface through which a client asks a plugin server to launch a plugin or start a
 * payment. Each call sends string data, and pay also sends an IPayResultListener binder, so the
 * result comes back through that listener's callbacks and not a return value. Stub.onTransact
 * reads the arguments in the same order that Proxy writes them and then calls the server's
 * implementation. Descriptor and codes must match the peer, as in IPayResultListener.
 */
package com.dalvoza.plugin.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPluginServer extends IInterface {

	public abstract void pay(String payStr, IPayResultListener payListener)
			throws RemoteException;

	public abstract void launchPlugin(String pluginInfo) throws RemoteException;

	public abstract static class Stub extends Binder implements IPluginServer {

		private static final String DESCRIPTOR = "com.dalvoza.pluginsdk.server.IPluginServer";
		/**
		 * Here launchPlugin takes the first code and pay the second, the reverse of the
		 * declaration order; the peer must use this same mapping.
		 */
		static final int TRANSACTION_launchPlugin = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_pay = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IPluginServer asInterface(IBinder binder) {
			IPluginServer localIPluginServer;
			if (binder == null) {
				localIPluginServer = null;
			} else {
				IInterface localIInterface = binder.queryLocalInterface(DESCRIPTOR);
				if (localIInterface != null
						&& (localIInterface instanceof IPluginServer)) {
					localIPluginServer = (IPluginServer) localIInterface;
				} else {
					localIPluginServer = new Proxy(binder);
				}
			}

			return localIPluginServer;
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel dataParcel, Parcel replyParcel,
				int flags) throws RemoteException {

			boolean result = true;
			String dataStr;

			switch (code) {

			case TRANSACTION_launchPlugin:
				dataParcel.enforceInterface(DESCRIPTOR);
				dataStr = dataParcel.readString();
				this.launchPlugin(dataStr);
				replyParcel.writeNoException();
				break;

			// The order is the string, then the listener binder, matching Proxy.pay. A null binder
			// becomes a null listener through asInterface, so pay implementations may receive
			// null.
			case TRANSACTION_pay:
				dataParcel.enforceInterface(DESCRIPTOR);
				dataStr = dataParcel.readString();
				// The listener is a Proxy unless the server runs in the caller's process, in which
				// case it is the caller's own Stub object.
				IPayResultListener payListener = IPayResultListener.Stub
						.asInterface(dataParcel.readStrongBinder());
				this.pay(dataStr, payListener);
				replyParcel.writeNoException();
				break;

			case INTERFACE_TRANSACTION:
				replyParcel.writeString(DESCRIPTOR);
				break;

			default:
				result = super.onTransact(code, dataParcel, replyParcel, flags);
				break;

			}

			return result;
		}

		private static class Proxy implements IPluginServer {

			private IBinder mRemote;

			Proxy(IBinder remoteBinder) {
				this.mRemote = remoteBinder;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public void launchPlugin(String pluginInfo) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(pluginInfo);
					mRemote.transact(TRANSACTION_launchPlugin, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void pay(String payInfo, IPayResultListener payListener)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(payInfo);
					IBinder listenerBinder;
					// A null listener is sent as a null binder and not skipped, so the reader's
					// readStrongBinder stays aligned with the parcel.
					if (payListener != null) {
						listenerBinder = payListener.asBinder();
					} else {
						listenerBinder = null;
					}

					_data.writeStrongBinder(listenerBinder);
					// Synchronous: it returns after the server's pay method returns, and any
					// exception the server sends back is rethrown by readException.
					mRemote.transact(TRANSACTION_pay, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public IBinder asBinder() {
				return this.mRemote;
			}
		}
	}
}
