/*
 * Moves XMPP service events onto this handler's thread. Each public method packs its argument into
 * a Message with a numeric code and posts it. handleMessage switches on that code to connect or
 * stop the service, save chat and system messages, update send status, change the friend list,
 * broadcast locally, notify, or log the user out. The service is held weakly, so messages that
 * arrive after it has been collected are dropped.
 */
package com.garbetix.app.xmpp;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.garbetix.app.R;
import com.garbetix.app.LoginAct;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.model.ChatMsg;
import com.garbetix.app.model.Group;
import com.garbetix.app.model.SessionMsg;
import com.garbetix.app.model.SysMsg;
import com.garbetix.app.preference.NoticePreference;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncAudio;

import java.lang.ref.WeakReference;

/**
 * Communicate with XMPP service
 *
 */
public class XMPPHandler extends Handler {

    /**
     * Weak reference to the service
     */
    private final WeakReference<XMPPService> serviceRef;

    /**
     * Uses the no-argument Handler constructor, so it must be created on a thread that has a
     * Looper, and messages run on that thread.
     */
    public XMPPHandler(XMPPService svc) {
        this.serviceRef = new WeakReference<>(svc);
    }

    /**
     * Request connect
     */
    public void requestConnect() {
        // Code 32 leads to connectIfNeeded in handleMessage.
        Message message = this.obtainMessage(32);
        message.sendToTarget();
    }

    /**
     * 更新未读
     */
    public void updateUnread(int type) {
        // In handleMessage, code 35 removes the user id held in arg1 from the current user's
        // friends in the database.
        Message message = this.obtainMessage(35);
        message.arg1 = type;
        message.sendToTarget();
    }

    /**
     * 发送chatmsg
     *
     * @param chatMsg
     */
    public void sendChatMsg(ChatMsg chatMsg) {
        // Null is dropped here because the code-1 branch calls ChatMsg methods without checking
        // for null.
        if (chatMsg != null) {
            Message message = this.obtainMessage(1, chatMsg);
            message.sendToTarget();
        }
    }

    /**
     * 退群提示
     *
     * @param group
     */
    public void sendGroupExited(Group group) {
        // Code 65 rebroadcasts the group under the group-exited action.
        Message message = this.obtainMessage(65);
        message.obj = group;
        message.sendToTarget();
    }

    /**
     * 发送sysmsg
     *
     * @param sysMsg
     */
    public void sendSysMsg(SysMsg sysMsg) {
        // Code 37 saves the system message, broadcasts it, and may notify depending on its type.
        Message message = this.obtainMessage(37);
        message.obj = sysMsg;
        message.sendToTarget();
    }

    /**
     * Request stop
     */
    public void requestStop() {
        // Code 33 stops the service through stopSelf.
        Message message = this.obtainMessage(33);
        message.sendToTarget();
    }

    /**
     * 更新关注
     *
     * @param status
     */
    public void updateFollow(int status) {
        // Code 36 adds the id in arg1 as a friend and broadcasts a follow action.
        Message message = this.obtainMessage(36);
        message.arg1 = status;
        message.sendToTarget();
    }

    /**
     * 消息发送失败
     *
     * @param chatMsg
     */
    public void sendFailed(ChatMsg chatMsg) {
        if (chatMsg != null) {
            // Code 16 sets status 3 on the stored message matched by its time and broadcasts the
            // failure.
            Message message = this.obtainMessage(16, chatMsg);
            message.sendToTarget();
        }
    }

    /**
     * 退出登陆
     */
    public void sendLogout() {
        // Code 64 clears the stored user and opens the login screen.
        Message message = this.obtainMessage(64);
        message.sendToTarget();
    }

    /**
     * 消息发送成功
     *
     * @param chatMsg
     */
    public void sendSuccess(ChatMsg chatMsg) {
        if (chatMsg != null) {
            // Code 17 sets status 2 on the stored message matched by its time and broadcasts the
            // success.
            Message message = this.obtainMessage(17, chatMsg);
            message.sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Null means the service has been collected; the message is then dropped with no action.
        XMPPService xmppService = this.serviceRef.get();
        if (xmppService != null) {
            // This id scopes every database call below and is read once per message.
            Integer userId = UserPreference.getUserId(xmppService);
            // This shared intent serves the branches that set an action on it; codes 36 and 65
            // build their own intents instead.
            Intent intent = new Intent();
            switch (msg.what) {
                case 32:
                    xmppService.connectIfNeeded();
                    break;
                case 33:
                    xmppService.stopSelf();
                    break;
                case 17: {
                    ChatMsg chatMsg = (ChatMsg) msg.obj;
                    intent.setAction("com.garbetix.app_action_send_msg_success");
                    intent.putExtra("com.garbetix.app_action_send_msg_success", chatMsg);
                    AppUtils.sendLocalBroadcast(xmppService.getApplicationContext(), intent);
                    long time = chatMsg.getTime();
                    DBManager.getInstance(xmppService).updateChatMsgStatus(userId, time, Integer.valueOf(2));
                    break;
                }
                case 1: {
                    ChatMsg chatMsg = (ChatMsg) msg.obj;
                    int contentType = chatMsg.getContentType();
                    // 3: audio message
                    if (contentType == 3) {
                        AsyncAudio.getInstance().prefetchAudio(chatMsg.getAudioUrl());
                    }
                    // The message is saved first, then its session entry, then broadcast. A
                    // notification appears only when no chat screen is open and message notices
                    // are enabled.
                    DBManager.getInstance(xmppService).saveChatMsg(userId, chatMsg);
                    SessionMsg sessionMsg = new SessionMsg(xmppService, chatMsg);
                    DBManager.getInstance(xmppService).saveSessionMsg(userId, sessionMsg);
                    intent.setAction("com.garbetix.app_action_chat_msg");
                    intent.putExtra("com.garbetix.app_action_chat_msg", chatMsg);
                    AppUtils.sendLocalBroadcast(xmppService.getApplicationContext(), intent);
                    boolean isNotice = NoticePreference.isNoticeEnabled(xmppService, "message");
                    if (!AppUtils.hasOpenChats() && isNotice) {
                        AppUtils.showChatNotification(xmppService, chatMsg);
                    }
                    break;
                }
                case 16: {
                    ChatMsg chatMsg = (ChatMsg) msg.obj;
                    intent.setAction("com.garbetix.app_action_send_msg_failed");
                    intent.putExtra("com.garbetix.app_action_send_msg_failed", chatMsg);
                    AppUtils.sendLocalBroadcast(xmppService.getApplicationContext(), intent);
                    long time = chatMsg.getTime();
                    DBManager.getInstance(xmppService).updateChatMsgStatus(userId, time, Integer.valueOf(3));
                    break;
                }
                case 37: {
                    SysMsg sysMsg = (SysMsg) msg.obj;
                    DBManager.getInstance(xmppService).saveSysMsg(userId, sysMsg);
                    intent.setAction("com.garbetix.app_action_sys_msg");
                    intent.putExtra("com.garbetix.app_action_sys_msg", sysMsg);
                    AppUtils.sendLocalBroadcast(xmppService.getApplicationContext(), intent);
                    int type = sysMsg.getType();
                    // Worked mapping: types 15 and 29 check the comment setting, 18 checks like,
                    // 17 and 26 check reply, and 101 checks follow_update. Any other type has no
                    // setting check. Every type is skipped while hasOpenGroups is true.
                    switch (type) {
                        case 15:
                        case 29: {
                            boolean isNotice = NoticePreference.isNoticeEnabled(xmppService, "comment");
                            if (!AppUtils.hasOpenGroups() && isNotice) {
                                AppUtils.showSysMsgNotification(xmppService, sysMsg);
                            }
                            break;
                        }
                        case 18: {
                            boolean isNotice = NoticePreference.isNoticeEnabled(xmppService, "like");
                            if (!AppUtils.hasOpenGroups() && isNotice) {
                                AppUtils.showSysMsgNotification(xmppService, sysMsg);
                            }
                            break;
                        }
                        case 17:
                        case 26: {
                            boolean isNotice = NoticePreference.isNoticeEnabled(xmppService, "reply");
                            if (!AppUtils.hasOpenGroups() && isNotice) {
                                AppUtils.showSysMsgNotification(xmppService, sysMsg);
                            }
                            break;
                        }
                        case 101: {
                            boolean isNotice = NoticePreference.isNoticeEnabled(xmppService, "follow_update");
                            if (!AppUtils.hasOpenGroups() && isNotice) {
                                AppUtils.showSysMsgNotification(xmppService, sysMsg);
                            }
                            break;
                        }
                        default: {
                            if (!AppUtils.hasOpenGroups()) {
                                AppUtils.showSysMsgNotification(xmppService, sysMsg);
                            }
                            break;
                        }
                    }
                    break;
                }
                case 36: {
                    // arg1 carries the value passed to updateFollow and is used here as the target
                    // user id.
                    int targetId = msg.arg1;
                    DBManager.getInstance(xmppService).addFriend(userId, targetId);
                    Intent followIntent = new Intent("com.garbetix.appaction_follow_firend");
                    AppUtils.sendLocalBroadcast(xmppService.getApplicationContext(), followIntent);
                    break;
                }
                case 35: {
                    int targetId = msg.arg1;
                    // Unlike code 36, this branch sends no broadcast.
                    DBManager.getInstance(xmppService).removeFriend(userId, targetId);

                    break;
                }
                case 64: {
                    AppUtils.showToast(xmppService, R.string.userkey_error);
                    // The stored user is cleared before the invalid-user broadcast goes out and
                    // before the login screen starts.
                    UserPreference.clearUser(xmppService);
                    AppUtils.sendUserInvalidBroadcast(xmppService);
                    LoginAct.start(xmppService);
                    break;
                }
                case 65: {
                    Group group = (Group) msg.obj;
                    Intent exitedIntent = new Intent("com.garbetix.app_action_group_exited");
                    exitedIntent.putExtra("com.garbetix.app_action_group_exited", group);
                    AppUtils.sendLocalBroadcast(xmppService.getApplicationContext(), exitedIntent);
                    break;
                }
                // Unrecognised codes are ignored.
                default:
                    break;
            }
        }
    }
}
