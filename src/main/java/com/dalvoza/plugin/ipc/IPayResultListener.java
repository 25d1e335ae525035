/*
 * Binder interface that carries a payment outcome across processes as a single string. The
 * receiving side subclasses Stub, and onTransact unpacks each call into onPaySuccess or
 * onPayFailure. The sending side gets a Proxy from asInterface, which writes the descriptor and
 * the string into a Parcel and transacts synchronously. Both ends must agree on the descriptor
 * text, which belongs to a different package than this Java class, and on the two transaction
 * codes.
 */
package com.dalvoza.plugin.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPayResultListener extends IInterface {

	public abstract void onPaySuccess(String extraInfo) throws RemoteException;

	public abstract void onPayFailure(String errorMsg) throws RemoteException;

	public abstract static class Stub extends Binder implements
			IPayResultListener {

		/**
		 * Both sides must use the same token.
		 */
		private static final String DESCRIPTOR = "com.dalvoza.pluginsdk.server.IPayResultListener";
		/**
		 * The numbers decide which callback runs: success is FIRST_CALL_TRANSACTION and failure is
		 * the next one. Swapping them on one side only would report successes as failures.
		 */
		static final int TRANSACTION_onPaySuccess = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_onPayFailure = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null. A binder from the same process returns the local object, so
		 * calls skip parceling; any other binder is wrapped in a Proxy.
		 */
		public static IPayResultListener asInterface(IBinder binder) {
			IPayResultListener localIPayResultListener;
			if(binder == null) {
				localIPayResultListener = null;
			} else {
				IInterface localIInterface = binder.queryLocalInterface(DESCRIPTOR);
				if (localIInterface != null && localIInterface instanceof IPayResultListener) {
					localIPayResultListener = (IPayResultListener)localIInterface;
				} else {
					localIPayResultListener = new Proxy(binder);
				}
			}

			return localIPayResultListener;
		}

		public IBinder asBinder() {
			return this;
		}

		/**
		 * Each call checks the interface token with enforceInterface, reads the one string,
		 * invokes the method, and writes the no-exception marker that the Proxy's readException
		 * expects. Unknown codes go to Binder.
		 */
		public boolean onTransact(int code, Parcel dataParcel, Parcel replyParcel,
				int flags) throws RemoteException {

			boolean result = true;
			String data;

			switch (code) {

			case TRANSACTION_onPaySuccess:
				dataParcel.enforceInterface(DESCRIPTOR);
				data = dataParcel.readString();
				this.onPaySuccess(data);
				replyParcel.writeNoException();
				break;

			case TRANSACTION_onPayFailure:
				dataParcel.enforceInterface(DESCRIPTOR);
				data = dataParcel.readString();
				this.onPayFailure(data);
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

		private static class Proxy implements IPayResultListener {

			private IBinder mRemote;

			Proxy(IBinder remoteBind) {
				this.mRemote = remoteBind;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			/**
			 * Flag 0 makes the call block until the remote method returns; readException rethrows
			 * any exception sent back. Both parcels are recycled even if transact throws.
			 */
			public void onPaySuccess(String extraInfo)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(extraInfo);
					mRemote.transact(TRANSACTION_onPaySuccess, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public IBinder asBinder() {
				return this.mRemote;
			}

			@Override
			public void onPayFailure(String errorMsg) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(errorMsg);
					mRemote.transact(TRANSACTION_onPayFailure, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
