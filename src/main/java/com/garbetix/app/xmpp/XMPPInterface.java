/*
 * Binder interface with one call, sendMessage, implemented by XMPPBinder locally and by
 * XMPPBinder$Proxy across processes.
 */
package com.garbetix.app.xmpp;

import android.os.IInterface;
import android.os.RemoteException;

import com.garbetix.app.model.ChatMsg;

public interface XMPPInterface extends IInterface {

    public void sendMessage(ChatMsg chatMsg) throws RemoteException;
}
