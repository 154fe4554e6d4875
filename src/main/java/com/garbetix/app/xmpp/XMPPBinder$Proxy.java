/*
 * Proxy used when the binder lives in another process. sendMessage marshals the ChatMsg into a
 * Parcel and sends it as transaction 2, which XMPPBinder.onTransact unpacks for the service.
 */
package com.garbetix.app.xmpp;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.garbetix.app.model.ChatMsg;

class XMPPBinder$Proxy implements XMPPInterface{

    IBinder remote;

    public XMPPBinder$Proxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public void sendMessage(ChatMsg chatMsg) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            // The token must equal XMPPBinder.DESCRIPTOR because the receiving side calls
            // enforceInterface before reading the message.
            _data.writeInterfaceToken(XMPPBinder.DESCRIPTOR);
            chatMsg.writeToParcel(_data, 0);
            remote.transact(2, _data, _reply, 0);
            // Rethrows any exception that the remote side wrote into the reply.
            _reply.readException();
        } finally {
            // Both pooled parcels are recycled in finally, even when transact throws.
            _data.recycle();
            _reply.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
