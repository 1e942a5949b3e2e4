package com.ixriza.chat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IShareMessageCallBack extends IInterface{
	
	
	
	
	/**
	 * Binder-side base for the callback: a service subclasses this to implement gameUid, and other
	 * processes reach it through the Proxy2 that asInterface builds.
	 */
	public static abstract class Stub extends Binder implements IShareMessageCallBack{
		private static final String DESCRIPTOR = "com.ixriza.chat.IShareMessageCallBack";
		static final int TRANSACTION_gameUid=1;
		public Stub () {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.ixriza.chat.IShareMessageCallBack interface,
		 * generating a proxy if needed.
		 */
		public static IShareMessageCallBack asInterface(IBinder obj) {
			if ((obj==null)) {
				return null;
			}
			// A binder in the same process returns the local object directly, so calls skip
			// parceling entirely.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof IShareMessageCallBack))) {
				return ((IShareMessageCallBack)iin);
			}
			return new Proxy2(obj);
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_gameUid:
				// The token check must match writeInterfaceToken in Proxy2, and reads follow the
				// write order: token first, then the uid string.
				data.enforceInterface(DESCRIPTOR);
				this.gameUid(data.readString());
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}
		
		
		private static class Proxy2 implements IShareMessageCallBack{
			private IBinder remote;

			Proxy2(IBinder remote) {
				super();
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void gameUid(String gameuid) throws RemoteException {
				Parcel _data=Parcel.obtain();
				Parcel _reply=Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(gameuid);
					remote.transact(TRANSACTION_gameUid, _data, _reply, 0);
					// Rethrows an exception raised on the service side; finally recycles both
					// parcels even when transact throws.
					_reply.readException();
				}finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			
		}
		
	}
	
	void gameUid(String gameuid)throws RemoteException;
	
}
