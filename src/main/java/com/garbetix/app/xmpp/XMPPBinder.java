/*
 * Binder that the XMPP service hands out so that callers can queue chat messages. asInterface
 * returns the local object when the caller shares the process; otherwise it wraps the IBinder in
 * XMPPBinder$Proxy. That proxy's transaction 2 arrives in onTransact, is rebuilt into a ChatMsg,
 * and goes through sendMessage to the service queue.
 */
package com.garbetix.app.xmpp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garbetix.app.model.ChatMsg;

public class XMPPBinder extends Binder implements XMPPInterface {

    public static final String DESCRIPTOR = XMPPBinder.class.getName();

    private XMPPService service;

    public XMPPBinder(XMPPService service) {
        // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface finds
        // it within the same process.
        attachInterface(this, DESCRIPTOR);
        this.service = service;
    }

    public static XMPPInterface asInterface(IBinder binder) {
        if (binder == null) return null;
        IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
        if (iInterface != null && iInterface instanceof XMPPInterface)
            return (XMPPInterface) iInterface;
        return new XMPPBinder$Proxy(binder);
    }

    @Override
    public void sendMessage(ChatMsg chatMsg) {
        service.queueChatMsg(chatMsg);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            // Code 1 answers with the descriptor string.
            case 1:
                reply.writeString(getInterfaceDescriptor());
                return true;
            // Code 2 reads in the order the proxy writes: first the interface token, then the
            // ChatMsg parcel.
            case 2:
                data.enforceInterface(DESCRIPTOR);
                ChatMsg chatMsg = ChatMsg.CREATOR.createFromParcel(data);
                sendMessage(chatMsg);
                reply.writeNoException();
                return true;
        }
        // Any other code gets Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
