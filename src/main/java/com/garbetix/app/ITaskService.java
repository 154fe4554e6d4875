/*
 * Binder interface for one cross-process call, saveDraft, which hands a VideoDraft to a task
 * service. On the service side, Stub reads incoming transactions and calls the implementation's
 * saveDraft. On the client side, Proxy writes the draft into a parcel and sends it. asInterface
 * picks between the two: the local object in the same process, a Proxy otherwise. The descriptor,
 * transaction code and null-flag layout must match on both ends.
 */
package com.garbetix.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garbetix.app.db.model.VideoDraft;

/**
 * 后台任务服务接口
 */
public interface ITaskService extends IInterface {
	void saveDraft(VideoDraft draft) throws RemoteException;

	public abstract class Stub extends Binder implements ITaskService {
		/**
		 * Written as the interface token by Proxy and checked by enforceInterface in onTransact,
		 * so both sides must use this exact string.
		 */
		private static final String DESCRIPTOR = "com.garbetix.app.ITaskService";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null. A binder living in this process returns the implementation
		 * itself, so calls skip parceling entirely.
		 */
		public static ITaskService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null)) && ((iin instanceof ITaskService))) {
				return ((ITaskService) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers the framework's interface query with the descriptor.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}

			case TRANSACTION_saveDraft: {
				data.enforceInterface(DESCRIPTOR);
				VideoDraft _arg0;
				// A leading int marks presence: 0 means null, anything else means a VideoDraft
				// follows. This mirrors Proxy.saveDraft.
				if (0 != data.readInt()) {
					_arg0 = (VideoDraft) VideoDraft.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				this.saveDraft(_arg0);
				reply.writeNoException();
				return true;
			}
			}
			// Codes other than the two handled here go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		static final int TRANSACTION_saveDraft = IBinder.FIRST_CALL_TRANSACTION;

		private static class Proxy implements ITaskService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void saveDraft(VideoDraft draft) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					// Writes the presence flag that onTransact reads before unparceling.
					if (draft != null) {
						_data.writeInt(1);
						draft.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_saveDraft, _data, _reply,
							0);
					// Rethrows any exception the remote side wrote into the reply. The finally
					// block recycles both parcels even when transact or readException throws.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
