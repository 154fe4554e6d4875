/*
 * Runs one chat session, either with a single user or with a group, and sends text, image, audio
 * and location messages through a bound XMPP service. handleIntent picks the target from the
 * launching intent and fills the shared messages list, which backs the ChatAdapter, from the local
 * database. The send methods append outgoing messages to that list and save them.
 * ChatBroadcastReceiver applies incoming messages, send results and group or friend changes to the
 * same list and fields. Pulling down at the top inserts older stored messages at the front, and
 * onDestroy broadcasts the session's last message so other screens can refresh their session
 * summaries.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garbetix.app.adapter.ChatAdapter;
import com.garbetix.app.adapter.ChatAdapter.ChatItemListener;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.frag.GroupMemberDialog;
import com.garbetix.app.frag.GroupOwnerDialog;
import com.garbetix.app.frag.MessageDialog;
import com.garbetix.app.frag.OptionListDialog;
import com.garbetix.app.model.ChatMsg;
import com.garbetix.app.model.Emoticon;
import com.garbetix.app.model.FollowData;
import com.garbetix.app.model.Group;
import com.garbetix.app.model.Location;
import com.garbetix.app.model.Party;
import com.garbetix.app.model.Photo;
import com.garbetix.app.model.Route;
import com.garbetix.app.model.SimpleNote;
import com.garbetix.app.model.User;
import com.garbetix.app.model.WebContent;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.task.UploadChatTask;
import com.garbetix.app.task.UserFollowLoader;
import com.garbetix.app.task.UserFollowLoader.CallBack;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncAudio;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.util.BitmapUtil;
import com.garbetix.app.util.ClipboardManagerCompat;
import com.garbetix.app.util.LogUtil;
import com.garbetix.app.volley.BasicDataRequest;
import com.garbetix.app.volley.CodeListener;
import com.garbetix.app.widget.ChatBar;
import com.garbetix.app.widget.ChatBar.ChatBarListener;
import com.garbetix.app.widget.RecordPopup;
import com.garbetix.app.xmpp.XMPPBinder;
import com.garbetix.app.xmpp.XMPPInterface;
import com.garbetix.app.xmpp.XMPPService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * The activity handles the header buttons itself. Each other callback is a nested class that holds
 * the activity and calls its package-private methods.
 */
public class ChatAct extends BaseSessionAct implements View.OnClickListener{

	private final String className = ChatAct.class.getName();
	/**
	 * Static, so it is shared by every instance. onStart sets it to true and onStop sets it to
	 * false.
	 */
	public static boolean visible = false;
	PullToRefreshListView listView = null;
	ChatAdapter adapter = null;
	/**
	 * Holds messages oldest first, and the adapter shows this same list. Sent and received
	 * messages are appended at the end, and older pages are inserted at index 0. markMessageSent
	 * and markMessageFailed search it by message time.
	 */
	private LinkedList<ChatMsg> messages = new LinkedList<ChatMsg>();
	ChatBar chatBar = null;
	RecordPopup recordPopup = null;
	/**
	 * Read again from preferences on every handleIntent call.
	 */
	Integer myId = null;
	private User peerUser = null;
	Group group = null;
	int chatType = 1; // 1 单聊，2 群聊
	
	/**
	 * For a group this is the group's jid name, and for a single chat it is the peer's user id as
	 * a string. addIncomingMessage compares it with the sender, and the group exit and delete URLs
	 * are built from it.
	 */
	String targetJid = null;
	/**
	 * Room id for a group, user id for a single chat. Database queries use it, and so does the
	 * matching of exit, delete and rename broadcasts.
	 */
	int targetId;
	/**
	 * Set whenever the end of the list may have changed: a send, a receive, a resend, or deletion
	 * of the last item. onDestroy broadcasts the session state only when it is true.
	 */
	private boolean scrollPending = false;
	/**
	 * Gates sending in single chats through ChatBarHandler.isChatAllowed. It is set from the
	 * database in handleIntent, from the follow response, and from the follow and unfollow
	 * broadcasts.
	 */
	boolean isFriend = false;
	
	private Intent xmppIntent = null;
	XMPPInterface xmppInterface = null;

	/**
	 * Set when the camera is launched, and saved and restored across recreation so that requests 1
	 * and 6 in onActivityResult can still read the captured file's path.
	 */
	Uri photoUri;
	MessageDialog messageDialog = null; // 消息操作
	ChatMsg selectedMsg = null; // 当前选择的消息
	
	private final int pickRequest = 16;
	/**
	 * Passed to ShareLocationAct and matched again in onActivityResult to build a location
	 * message.
	 */
	private final int locationRequest = 17;
	/**
	 * Value 18 comes from openGroupChatWithOptions and opens the preset options dialog.
	 */
	private int openType;
	private TextView titleView;
	private ImageButton headerButton;
	Handler handler = new Handler();
	/**
	 * Built on the first header click as an owner or member dialog, then reused. handleIntent
	 * clears it because the choice depends on the current group.
	 */
	private DialogFragment groupDialog = null;
	private OptionListDialog optionDialog = null;
	/**
	 * Inflated from a ViewStub the first time the peer is neither followed nor a friend, and
	 * hidden again after a successful follow.
	 */
	View followView = null;
	
	/**
	 * Created at field initialisation with a reference to this activity. The adapter, chat bar,
	 * service binding and receiver are wired to these instances in onCreate.
	 */
	private ChatBarListener chatBarListener = new ChatBarHandler(this);
	private ChatItemListener itemListener = new ChatItemHandler(this);
	private ServiceConnection xmppConnection = new ChatServiceConnection(this);
	private BroadcastReceiver actionReceiver = new ChatBroadcastReceiver(this);	
			
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.header_right_btn:
			// The dialog type is chosen on the first click, from whether the local database lists
			// this group for the current user, and is then reused until handleIntent resets it.
			if (chatType == 2) {
				if(groupDialog==null) {
					if(DBManager.getInstance(getApplicationContext()).isGroupOfUser(myId, targetJid)) {
						groupDialog = new GroupOwnerDialog(new GroupOwnerActions(this));
					}else {
						groupDialog =  new GroupMemberDialog(new GroupMemberActions(this));
					}
				}
				showDialogFragment(groupDialog);
			}else if(chatType == 1){
				// Only reached in a single chat, where handleIntent has required peerUser to be
				// non-null.
				UserInfoAct.startById(this, peerUser.getId());
			}
			break;
		case R.id.header_left_btn:
			finish();
			break;
		}
	}
	
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// The service is bound before the layout is set. xmppInterface stays null until
		// onServiceConnected runs, so sendText, sendLocation and resendMessage do nothing until
		// then; image and audio sends do not depend on it.
		xmppIntent = new Intent(ChatAct.this, XMPPService.class);
		bindService(xmppIntent, xmppConnection, BIND_AUTO_CREATE);
		// Restores the camera output URI so that a photo result delivered after recreation can
		// still be found.
		if(savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		// Paired with unregisterAppReceiver in onDestroy.
		registerActionReceiver();
		
		setContentView(R.layout.act_chat);
		
		titleView = (TextView)findViewById(R.id.header_title);
		headerButton = (ImageButton)findViewById(R.id.header_right_btn);
		listView = (PullToRefreshListView) findViewById(R.id.list);
		
		// Only pulling at the top is enabled, which loads older messages through RefreshListener.
		listView.setMode(Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new RefreshListener(this));
		ListView refreshableView = (ListView) listView.getRefreshableView();
		
		adapter = new ChatAdapter(ChatAct.this, messages, itemListener);
		refreshableView.setAdapter(adapter);
		// ALWAYS_SCROLL keeps the list pinned to the newest message when the adapter changes.
		// Loading older pages and long clicks switch to NORMAL so the visible rows do not jump,
		// and scrollToBottom switches back.
		refreshableView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		refreshableView.setOnItemClickListener(new ItemClickListener(this));
		
		chatBar = (ChatBar) findViewById(R.id.chat_bar);
		chatBar.setChatBarListener(chatBarListener);
		
		recordPopup = new RecordPopup(getApplicationContext());
		
		// Must run after the views and adapter are set up, because handleIntent writes to
		// titleView, headerButton and adapter.
		handleIntent(getIntent());
	}

	/** 开始聊天Activity */
	public static void openGroupChat(Activity activity, Group group) {
		boolean logined = UserPreference.checkLogin(activity);
		if(logined) {
			Intent i = new Intent(activity, ChatAct.class);
			i.putExtra("group", group);
			activity.startActivity(i);
		}
	}
	
	/**
	 * When the chosen user is the logged-in user, that user's own profile opens instead of a chat
	 * with themselves.
	 */
	public static void openUserChat(Activity activity, User u) {
		boolean logined = UserPreference.checkLogin(activity);
		if(logined) {
			int userId = UserPreference.getUserId(activity);
			if(userId == u.getId()) {
				AppUtils.openUserProfile(activity, userId);
			}else {
				Intent i = new Intent(activity, ChatAct.class);
				i.putExtra("activity_user_info", u);
				activity.startActivity(i);
			}
		}
	}
	
	/**
	 * 打开聊天界面
	 * @param activity
	 * @param u 聊天用户
	 * @param g 聊天群组
	 */
	public static void openChat(Activity activity, User u, Group g) {
		boolean logined = UserPreference.checkLogin(activity);
		if(logined) {
			Intent i = new Intent(activity, ChatAct.class);
			i.putExtra("activity_user_info", u);
			i.putExtra("group", g);
			activity.startActivity(i);
		}
	}
	
	/**
	 * The type extra 18 makes handleIntent show the preset group options right after loading.
	 */
	public static void openGroupChatWithOptions(Activity activity, Group g) {
		boolean logined = UserPreference.checkLogin(activity);
		if(logined) {
			Intent i = new Intent(activity, ChatAct.class);
			i.putExtra("group", g);
			i.putExtra("type", 18);
			activity.startActivity(i);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Chooses the chat target: a group extra means a group chat, otherwise the user extra must be
	 * present. It then resets the per-target state, loads up to ten stored messages into the
	 * cleared list, and positions the list at the end.
	 */
	private void handleIntent(Intent intent) {
		myId = UserPreference.getUserId(getApplicationContext());
		peerUser = (User) intent.getSerializableExtra("activity_user_info");
		Serializable serializable = intent.getSerializableExtra("group");
		group = serializable != null ? (Group) serializable : null;
		// Forces onClick to decide again between the owner and member dialogs for the new group.
		groupDialog = null;
		if(group != null) {
			titleView.setText(group.getNaturalName());
			headerButton.setImageResource(R.drawable.nav_member_btn);
			chatType = 2;
			adapter.setShowName(true);
			targetJid = group.getJid_name();
			targetId = group.getRoomId();
		}else {
			titleView.setText(peerUser.getUsername());
			headerButton.setImageResource(R.drawable.nav_user_btn);
			chatType = 1;
			adapter.setShowName(false);
			targetJid = String.valueOf(peerUser.getId());
			targetId = peerUser.getId();
			DBManager db = DBManager.getInstance(getApplicationContext());
			isFriend = db.isFriend(myId, targetId);
			// Runs asynchronously. FollowLoadCallback shows the follow bar when the peer is
			// neither followed nor a friend.
			UserFollowLoader.getInstance().loadFollowData(getApplicationContext(), targetId, new FollowLoadCallback(this));
		}
		List<ChatMsg> msgs = DBManager.getInstance(getApplicationContext())
													.getChatMsgsAsc(myId, targetId, chatType, 0L, 10);
		messages.clear();
		if(msgs != null && msgs.size() > 0) {
			// The list was cleared just above, so inserting at index 0 simply fills it in the
			// database's ascending order.
			messages.addAll(0, msgs);
			scrollToBottom();
		}
		adapter.notifyDataSetChanged();
		if(!messages.isEmpty()) {
			ListView refreshableView = (ListView) listView.getRefreshableView();
			refreshableView.setSelection(messages.size());
		}
		
		openType = intent.getIntExtra("type", 0);
		if(openType == 18) {
			showGroupOptions();
		}
		
		try {
			// Selects the last row again using the adapter's count. Any failure here is logged and
			// ignored, so opening the chat still completes.
			ListView view =(ListView) listView.getRefreshableView();
			view.setSelection(adapter.getCount());
		}catch (Exception e) {
			LogUtil.logError(e);
		}
	}

	/**
	 * Both group and peer are attached; the chat type set here decides which one the service and
	 * the database use.
	 */
	protected ChatMsg createOutgoingMsg() {
		ChatMsg msg = ChatMsg.outcomingMsg();
		msg.setChatType(chatType);
		msg.setGroup(group);
		msg.setUser(peerUser);
		return msg;
	}
	
	/** 退出群组后关闭当前群聊 */
	void onGroupExited(Group g) {
		if(g == null) return;
		if(chatType == 2 && targetId == g.getRoomId()) {
			finish();
		}
	}
	
	/** 删除好友 */
	void onFriendDeleted(int userId) {
		if(chatType == 1 && targetId == userId) {
			finish();
		}
	}
	
	/** 发送选中的预设选项 */
	void onOptionSelected(int position) {
		String[] titles = getResources().getStringArray(R.array.comming_options);
		sendText(titles[position]);
	}
	/** 发送位置消息 */
	protected void sendLocation(com.garbetix.app.model.Location location) {
		if(xmppInterface != null) {
			ChatMsg msg = createOutgoingMsg();
			msg.setContentType(5);
			msg.setLocation(location);
			try {
				xmppInterface.sendMessage(msg);
				messages.add(msg);
				scrollToBottom();
				adapter.notifyDataSetChanged();
				scrollPending = true;
				DBManager dbManager = DBManager.getInstance(getApplicationContext());
				dbManager.saveChatMsg(myId, msg);
			} catch (RemoteException e) {
				LogUtil.logError(e);
			}
		}
	}
	
	/** 发送图片消息 */
	protected void sendImage(String path) {
		if (TextUtils.isEmpty(path)) return;
		ChatMsg msg = createOutgoingMsg();
		msg.setContentType(2);
		msg.setPath(path);
		messages.add(msg);
		scrollToBottom();
		adapter.notifyDataSetChanged();
		scrollPending = true;
		
		UploadChatTask uploadChatTask = new UploadChatTask(
				getApplicationContext(), msg);
		uploadChatTask.execute();
		DBManager dbManager = DBManager.getInstance(getApplicationContext());
		dbManager.saveChatMsg(myId, msg);
	}
	
	/** 发送语音消息 */
	protected void sendAudio(String path, int length) {
		if(TextUtils.isEmpty(path)) return;
		ChatMsg msg = createOutgoingMsg();
		msg.setContentType(3);
		msg.setPath(path);
		msg.setAudioLength(length);
		messages.add(msg);
		scrollToBottom();
		adapter.notifyDataSetChanged();
		scrollPending = true;
		
		UploadChatTask uploadChatTask = new UploadChatTask(
				getApplicationContext(), msg);
		uploadChatTask.execute();
		
		DBManager dbManager = DBManager.getInstance(getApplicationContext());
		dbManager.saveChatMsg(myId, msg);
	}
	
	/** 发送文本消息 */
	protected void sendText(String text) {
		if (TextUtils.isEmpty(text) || xmppInterface == null)  return;// 有文字内容且已连接服务时，才发送
		ChatMsg msg = createOutgoingMsg();
		msg.setContentType(1);
		msg.setContent(text);
		try {
			xmppInterface.sendMessage(msg);
			messages.add(msg);
			scrollToBottom();
			adapter.notifyDataSetChanged();
			scrollPending = true;
			
			DBManager dbManager = DBManager.getInstance(getApplicationContext());
			dbManager.saveChatMsg(myId, msg);	
		} catch (RemoteException e) {
			LogUtil.logError(e);
		}
	}

	/** 重发消息 */
	protected void resendMessage() {
		if(selectedMsg == null || xmppInterface == null) return;
		
		long oldTime = selectedMsg.getTime();
		long newTime = System.currentTimeMillis();
		
		// 更新ListView，改变位置
		messages.remove(selectedMsg);
		selectedMsg.setTime(newTime);
		selectedMsg.setStatus(1);
		messages.add(selectedMsg);
		scrollToBottom();
		adapter.notifyDataSetChanged();
		scrollPending = true;
		
		DBManager dbManager = DBManager.getInstance(this);
		dbManager.updateChatMsgTime(myId, newTime, oldTime);
		
		// Types 1, 4 and 5 are sent again directly. Any type not listed here only gets its time
		// updated.
		switch (selectedMsg.getContentType()) {
		case 1:
		case 4:
		case 5:
			try {
				xmppInterface.sendMessage(selectedMsg);
			} catch (RemoteException e) {
				LogUtil.logError(e);
			}
			break;
		case 2:
			if(selectedMsg.getPhoto() == null) {
				/** 未上传图片，开始上传 */
				new UploadChatTask(
						getApplicationContext(), selectedMsg).execute();
			}else {
				/** 复发 */
				try {
					xmppInterface.sendMessage(selectedMsg);
				} catch (RemoteException e) {
					LogUtil.logError(e);
				}
			}
			break;
		case 3:
			if(TextUtils.isEmpty(selectedMsg.getAudioUrl())) {
				/** 未上传语音，开始上传 */
				new UploadChatTask(
						getApplicationContext(), selectedMsg).execute();
			}else {
				/** 复发 */
				try {
					xmppInterface.sendMessage(selectedMsg);
				} catch (RemoteException e) {
					LogUtil.logError(e);
				}
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		broadcastSessionState();
		AsyncAudio.getInstance().stopAudio();
		unbindService(xmppConnection);
		unregisterAppReceiver(actionReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		if(chatBar.isExpanded()) {
			chatBar.collapse();
		}else {
			super.onBackPressed();
		}
	}
	
	/** 收到属于当前会话的消息时追加到列表 */
	void addIncomingMessage(ChatMsg msg) {
		if(msg == null) return;
		int msgChatType = msg.getChatType();
		if(chatType != msgChatType) return;
		String senderJid = chatType == 2 ? msg.getGroup()
															.getJid_name()
															: String.valueOf(msg.getUser().getId());
		if(targetJid.equals(senderJid)) {
			messages.add(msg);
			adapter.notifyDataSetChanged();
			scrollPending = true;
		}
	}
	/** 发送成功 */
	void markMessageSent(ChatMsg msg) {
		if(msg == null) return;
		long time = msg.getTime();
		for (ChatMsg message : messages) {
			if(time == message.getTime()) {
				message.setStatus(2);
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}
	/** 发送失败 */
	void markMessageFailed(ChatMsg msg) {
		if(msg == null) return;
		long time = msg.getTime();
		for (ChatMsg message : messages) {
			if(time == message.getTime()) {
				message.setStatus(3);
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/** 群名称更新 */
	void updateGroupName(int groupId, String groupName) {
		/* 当前正在显示 */
		if(chatType == 2 && targetId == groupId) {
			titleView.setText(groupName);
		}
	}
	
	/**
	 * Only restores ALWAYS_SCROLL. The actual scroll happens when the adapter is next notified of
	 * a change.
	 */
	private void scrollToBottom() {
		ListView refreshableView = (ListView) listView.getRefreshableView();
		refreshableView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
	}
	
	/** 加载更多信息 */
	final void loadMoreMessages() {
		if(!messages.isEmpty()) {
			long start = messages.getFirst().getTime();
			List<ChatMsg> msgs = DBManager.getInstance(getApplicationContext()).getChatMsgsAsc(myId, targetId, chatType, start, 30);
			if(msgs != null && msgs.size() > 0) {
				ListView refreshableView = (ListView) listView.getRefreshableView();
				refreshableView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
				messages.addAll(0, msgs);
				adapter.notifyDataSetChanged();
			}else {
				AppUtils.showToast(getApplicationContext(), R.string.no_more_message);
			}
		}
		listView.onRefreshComplete();
	}
	/** 删除选择的消息 */
	final void deleteSelectedMessage() {
		// When the selected message is the last item, the session summary must change, so
		// scrollPending is set. The message is then removed from the list, from the database and
		// from local files.
		int currentIndex = messages.indexOf(selectedMsg);
		if(currentIndex + 1 == messages.size()) {
			scrollPending = true;
		}
		
		messages.remove(selectedMsg);
		adapter.notifyDataSetChanged();
		DBManager.getInstance(getApplicationContext()).deleteChatMsg(myId, selectedMsg);
		AppUtils.deleteMessageFile(selectedMsg);
	}
	
	/**
	 * When scrollPending is set, reports the session's new last message. If the list is empty, the
	 * database is asked for a message before the current time; if none exists, a session-cleared
	 * broadcast carries the chat type and target id, otherwise a session-changed broadcast carries
	 * that message.
	 */
	private void broadcastSessionState() {
		if(scrollPending) {
			ChatMsg last = null;
			if(messages.isEmpty()) {
				long curTime = System.currentTimeMillis();
				last = DBManager.getInstance(getApplicationContext()).getFirstChatMsg(myId, targetId, chatType, curTime);
			}else {
				last = messages.getLast();
			}
			if(last == null) {
				Intent sessionChanged = new Intent("com.garbetix.app_action_session_cleared");
				sessionChanged.putExtra("type", chatType);
				sessionChanged.putExtra("id", targetId);
				broadcast(sessionChanged);
			}else {
				Intent sessionChanged = new Intent("com.garbetix.app_action_session_changed");
				sessionChanged.putExtra("com.garbetix.app_action_session_changed", last);
				broadcast(sessionChanged);
			}
		}
	}
	
	private void registerActionReceiver() {
		// Each action added here has a matching branch in ChatBroadcastReceiver.onReceive.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garbetix.app_action_chat_msg");
		filter.addAction("com.garbetix.app_action_send_msg_failed");
		filter.addAction("com.garbetix.app_action_send_msg_success");
		filter.addAction("com.garbetix.app_action_group_exited");
		filter.addAction("com.garbetix.app_action_group_updated");
		filter.addAction("com.garbetix.app_action_friend_deleted");
		filter.addAction("com.garbetix.appaction_follow_firend");
		filter.addAction("com.garbetix.app_action_follow_cancled");
		filter.addAction("com.garbetix.app_action_repost_chat_success");
		registerAppReceiver(actionReceiver, filter);
	}
	
	private void showGroupOptions() {
		// Created once and reused on later shows.
		if(optionDialog == null) {
			optionDialog = new OptionListDialog(R.string.group_comming, 
					R.array.comming_options, new OptionClickListener() );
		}
		showDialogFragment(optionDialog);
	}
	
	/**
	 * Shows a progress dialog that GroupExitListener or GroupExitErrorListener dismisses. The user
	 * key is sent as the ak parameter, and the request tag combines the class name and the
	 * operation.
	 */
	void exitGroup() {
		showProgressDialog();
		String url = String.format(APPConstant.EXIT_GROUP_URL, targetJid);
		BasicDataRequest<Object> request = new BasicDataRequest<Object>(Request.Method.POST, url, Object.class,
				new GroupExitListener(this), new GroupExitErrorListener(this));
		request.addRequestParamters("ak", UserPreference.getUserKey(getApplicationContext()));
		addRequest(request, className + "exitGroup");
	}
	
	/**
	 * Same flow as exitGroup, but against the delete URL and with the delete listeners.
	 */
	void deleteGroup() {
		showProgressDialog();
		String url = String.format(APPConstant.DELETE_GROUP_URL, targetJid);
		BasicDataRequest<Object> request = new BasicDataRequest<Object>(Request.Method.POST, url, Object.class,
				new GroupDeleteListener(this), new GroupDeleteErrorListener(this));
		request.addRequestParamters("ak", UserPreference.getUserKey(getApplicationContext()));
		addRequest(request, className + "deleteGroup");
	}
	
	/**
	 * In the shown code this is only reached from FollowClickListener on the follow bar, so
	 * followView exists when the response arrives.
	 */
	void followUser(int userId) {
		showProgressDialog();
		String formated = String.format(APPConstant.FOLLOW_URL, userId);// 关注
		Uri.Builder builder = Uri.parse(formated).buildUpon();
		String userKey = UserPreference.getUserKey(getApplicationContext());
		BasicDataRequest<FollowData> request = new BasicDataRequest<FollowData>(Request.Method.POST, builder.toString(), FollowData.class,
				new FollowResponseListener(this, userId), new FollowErrorListener(this));
		request.addRequestParamters("ak", userKey);
		
		addRequest(request, className + "followUser");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera URI across recreation; onCreate reads it back.
		outState.putParcelable("photoUri", photoUri);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onStart() {
		// While the screen is visible, pending chat notifications are cancelled and this class's
		// name is registered as an open chat. onStop removes the name.
		super.onStart();
		ChatAct.visible = true;
		AppUtils.cancelChatNotification(this);
		AppUtils.addOpenChatId(ChatAct.class.getCanonicalName());
	};
	
	@Override
	protected void onStop() {
		super.onStop();
		ChatAct.visible = false;
		AppUtils.removeOpenChatId(ChatAct.class.getCanonicalName());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK) {
			String imagePath;
			switch(requestCode) {
			case 1:
				imagePath = photoUri.getPath();
				new HandleImgTask(ChatAct.this, imagePath).execute();
				break;
			case 2:// 从其他相册返回
				Uri uri = data.getData();
				imagePath = BitmapUtil.getRealPathFromUri(getApplicationContext(), uri);
				new HandleImgTask(ChatAct.this, imagePath).execute();
				break;
			case 6:
				imagePath = photoUri.getPath();
				new HandleImgTask(ChatAct.this, imagePath).execute();
				break;	
			case locationRequest:
				LatLng latLng = data.getParcelableExtra("location");
				String address = data.getStringExtra("address");
				Location location = new Location(latLng, address);
				sendLocation(location);
				break;			
			}	
		}
	}

	/** 点击选项 */
	final class OptionClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			onOptionSelected(which);
		}
	}
	
	/** 关注用户回调 */
	final class FollowResponseListener implements CodeListener<FollowData> {
		private final int targetId;
		private final ChatAct chat;
		public FollowResponseListener(ChatAct chat, int targetId) {
			this.chat = chat;
			this.targetId = targetId;
		}
		
		void onFollowLoaded(int code, String message, FollowData result) {
			chat.dismissProgressDialog();
			if(AppUtils.handleResponseStatus(chat.getApplicationContext(), code, message)) {
				chat.isFriend = result.isFriend();
				if(chat.isFriend) {
					int userId = UserPreference.getUserId(chat.getApplicationContext());
					DBManager.getInstance(chat.getApplicationContext()).addFriend(userId, targetId);
				}
				chat.followView.setVisibility(View.GONE);
				AppUtils.showToast(chat.getApplicationContext(), R.string.follow_finished);
			}
		}
		
		@Override
		public void onCodeResponse(int code, String message, FollowData result) {
			onFollowLoaded(code, message, result);
		}
	};
	
	/** 关注用户失败 */
	final class FollowErrorListener implements Response.ErrorListener {
		
		private final ChatAct chat;
		public FollowErrorListener(ChatAct chat) {
			this.chat = chat;
		}
		
		@Override
		public void onErrorResponse(VolleyError error) {
			chat.dismissProgressDialog();
			AppUtils.showGenericError(chat.getApplicationContext());
		}

		
	}
	
	/** 刷新监听 */
	static final class RefreshListener implements OnRefreshListener<ListView> {

		final ChatAct chat;
		
		RefreshListener(ChatAct chat) {
			super();
			this.chat = chat;
		}

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			((ListView) chat.listView.getRefreshableView()).setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			chat.handler.postDelayed(new RefreshRunnable(this), 50);
		}
		
	}

	/** 刷新指令 */
	static final class RefreshRunnable implements Runnable  {
		
		final RefreshListener refresh;
		
		RefreshRunnable(RefreshListener refresh) {
			super();
			this.refresh = refresh;
		}

		@Override
		public void run() {
			refresh.chat.loadMoreMessages();
		}
	}

	/**
	 * Used when the local database lists the group for the current user. It offers member
	 * deletion, details and dissolving the group.
	 */
	static final class GroupOwnerActions implements GroupOwnerDialog.Listener {

		final ChatAct chat;
		
		GroupOwnerActions(ChatAct chat) {
			super();
			this.chat = chat;
		}

		@Override
		public void onDeleteMemberClick() {
			DeleteMemberAct.start(chat, chat.targetJid);// 删除成员
		}

		@Override
		public void onGroupDetailClick() {
			TravelDateDetailAct.startByName(chat, chat.targetJid);// 群组详情
		}

		@Override
		public void onDeleteGroupClick() {
			chat.deleteGroup();// 解散群组
		}
	}
	
	/**
	 * Used for other groups. It offers details and leaving the group.
	 */
	static final class GroupMemberActions implements GroupMemberDialog.Listener {

		final ChatAct chat;
		
		GroupMemberActions(ChatAct chat) {
			super();
			this.chat = chat;
		}

		@Override
		public void onGroupDetailClick() {
			TravelDateDetailAct.startByName(chat, chat.targetJid);// 群详情
		}

		@Override
		public void onExitGroupClick() {
			chat.exitGroup();
		}
		
	}

	/**
	 * Receives clicks from ChatAdapter rows and forwards them to activities or to the chat's own
	 * methods. The empty overrides ignore those item kinds.
	 */
	static final class ChatItemHandler implements ChatItemListener {

		final ChatAct chat;
		
		ChatItemHandler(ChatAct chat) {
			super();
			this.chat = chat;
		}
		
		@Override
		public void onSelfAvatarClick() {
			PersonInfoAct.start(chat);
		}

		@Override
		public void onResendClick(ChatMsg msg) {
			chat.selectedMsg = msg;
			chat.messageDialog = new MessageDialog(R.string.should_resend, 
														new ResendClickListener(this));
			chat.showDialogFragment(chat.messageDialog);
		}

		@Override
		public void playAudio(ChatMsg msg, ImageView audioView) {
			AsyncAudio.getInstance().loadAudio(chat, msg.getAudioUrl(), audioView);
			
			// Status 1 on an audio message is changed to 2 in both the list and the database,
			// where the row is found by the message time.
			if(msg.getStatus() == 1) {
				// 设置语音消息为已读状态
				msg.setStatus(2);
				chat.adapter.notifyDataSetChanged();
				DBManager.getInstance(chat.getApplicationContext())
								.updateReceivedChatMsgStatus(chat.myId, msg.getTime(), 2);
			}
		}

		@Override
		public void onHeadClick(User user) {
			UserInfoAct.startById(chat, user.getId());
		}

		@Override
		public void onImagePathClick(String path) {
			PhotoAct.openUrl(chat, path);
		}

		@Override
		public void onLocationClick(Location location) {
			ViewLocationAct.start(chat, location, location.getAddress());
		}

		@Override
		public void playAudio(String url, ImageView audioView) {
			AsyncAudio.getInstance().togglePlayback(chat, url, audioView);
		}
		@Override
		public void onRouteClick(Route route) {}

		@Override
		public void onNoteClick(SimpleNote note) {}

		@Override
		public void onWebContentClick(WebContent web) {
			WebAct.start(chat, web.getUrl());
		}

		@Override
		public void onCardClick(User user) {}

		/**
		 * Stops auto-scroll while the options dialog is open and records the message for the
		 * option handlers. Text messages get the three text options and all other types get the
		 * two resend options, whose positions match the switch cases in the listeners below.
		 */
		@Override
		public void onMessageLongClick(ChatMsg msg) {
			((ListView) chat.listView.getRefreshableView()).setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			OptionListDialog dialog;
			chat.selectedMsg = msg;
			if(msg.getContentType() == 1) {
				dialog =  new OptionListDialog(R.array.text_options, new MessageOptionListener(this));
			}else {
				dialog = new OptionListDialog(R.array.resend_options, new ResendOptionListener(this));
			}
			chat.showDialogFragment(dialog);
		}

		@Override
		public void onPhotoClick(Photo photo) {
			PhotoAct.openUrl(chat, photo.getImg());
		}

		@Override
		public void onPartyClick(Party party) {}

		@Override
		public void onRouteLongClick(Route route) {}

		@Override
		public void onNoteLongClick(SimpleNote note) {}
		
	}
	
	private final class ItemClickListener implements AdapterView.OnItemClickListener {

		final ChatAct chat;
		
		ItemClickListener(ChatAct chat) {
			super();
			this.chat = chat;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			chat.chatBar.dismissInput();
		}
		
	}
	
	/**
	 * Resends on any button of the confirm dialog; the pressed button is not checked.
	 */
	private static final class ResendClickListener implements DialogInterface.OnClickListener {

		final ChatItemHandler handler;
		
		ResendClickListener(ChatItemHandler handler) {
			super();
			this.handler = handler;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			handler.chat.resendMessage();
		}
	}

	/** 文本消息选项 */
	private static final class MessageOptionListener implements DialogInterface.OnClickListener {

		final ChatItemHandler handler;
		
		MessageOptionListener(ChatItemHandler handler) {
			super();
			this.handler = handler;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch(which) {
			case 0:
				Context appContext = handler.chat.getApplicationContext();
				ClipboardManagerCompat.copyText(appContext, handler.chat.selectedMsg.getContent());
				break;
			case 1:
				ChooseFriendAct.start(handler.chat, handler.chat.selectedMsg);
				break;
			case 2:
				handler.chat.deleteSelectedMessage();
				break;
			}
		}
		
	}
	
	/**
	 * Position 0 passes the message to ChooseFriendAct and 1 deletes it.
	 */
	private static final class ResendOptionListener implements DialogInterface.OnClickListener {

		final ChatItemHandler handler;
	
		ResendOptionListener(ChatItemHandler handler) {
			super();
			this.handler = handler;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch(which) {
			case 0:
				ChooseFriendAct.start(handler.chat, handler.chat.selectedMsg);
				break;
			case 1:
				handler.chat.deleteSelectedMessage();
				break;
			}
		}
		
	}
	
	/**
	 * On success, broadcasts the group-exited action with the current group, so other screens and
	 * this activity's own receiver see it, and then finishes.
	 */
	static final class GroupExitListener implements CodeListener<Object> {
		
		final ChatAct chat;

		public GroupExitListener(ChatAct chat) {
			super();
			this.chat = chat;
		}
		
		@Override
		public void onCodeResponse(int errorno, String msg, Object result) {
			chat.dismissProgressDialog();
			if(AppUtils.handleResponseStatus(chat.getApplicationContext(), errorno, msg)) {
				AppUtils.showToast(chat.getApplicationContext(), R.string.msg_group_exit_success);
				Intent intent = new Intent("com.garbetix.app_action_group_exited");
				intent.putExtra("com.garbetix.app_action_group_exited", chat.group);
				chat.broadcast(intent);
				chat.finish();
			}
		}
	}
	
	static final class GroupExitErrorListener implements Response.ErrorListener {

		final ChatAct chat;
		
		public GroupExitErrorListener(ChatAct chat) {
			super();
			this.chat = chat;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			chat.dismissProgressDialog();
			AppUtils.showGenericError(chat.getApplicationContext());
		}
	}
	
	/**
	 * Dissolving a group sends the same group-exited action as leaving it, so receivers handle
	 * both the same way.
	 */
	static final class GroupDeleteListener implements CodeListener<Object> {

		final ChatAct chat;
		
		public GroupDeleteListener(ChatAct chat) {
			super();
			this.chat = chat;
		}

		@Override
		public void onCodeResponse(int errorno, String msg, Object result) {
			chat.dismissProgressDialog();
			if(AppUtils.handleResponseStatus(chat.getApplicationContext(), errorno, msg)) {
				AppUtils.showToast(chat.getApplicationContext(), R.string.msg_group_delete_success);
				Intent intent = new Intent("com.garbetix.app_action_group_exited");
				intent.putExtra("com.garbetix.app_action_group_exited", chat.group);
				chat.broadcast(intent);
				chat.finish();
			}
		}
		
	}
	
	static final class GroupDeleteErrorListener implements Response.ErrorListener {
		
		final ChatAct chat;
		
		public GroupDeleteErrorListener(ChatAct chat) {
			super();
			this.chat = chat;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			chat.dismissProgressDialog();
			AppUtils.showGenericError(chat.getApplicationContext());
		}
		
	}
	
	static final class FollowClickListener implements View.OnClickListener {
		
		final FollowLoadCallback follow;
		FollowClickListener(FollowLoadCallback follow) {
			super();
			this.follow = follow;
		}

		@Override
		public void onClick(View v) {
			follow.chat.followUser(follow.chat.targetId);
		}
		
	}
	
	/**
	 * Ignores results once the activity is finishing. A ViewStub is replaced by its layout when
	 * inflated, so findViewById finds it only the first time; later calls show the already
	 * inflated followView again.
	 */
	static final class FollowLoadCallback implements CallBack {
		
		final ChatAct chat;
		
		FollowLoadCallback(ChatAct chat) {
			super();
			this.chat = chat;
		}

		@Override
		public void onFollowError(int errorCode) {}

		@Override
		public void onFollowLoaded(int userId, FollowData data) {
			if(chat.isFinishing()) return;
			if(!data.isfollowing() && !data.isFriend()) {
				ViewStub viewStub = (ViewStub) chat.findViewById(R.id.follow_stub);
				if(viewStub != null) {
					chat.followView = viewStub.inflate();
					chat.followView.setOnClickListener(new FollowClickListener(this));
				}else if(chat.followView != null) {
					chat.followView.setVisibility(View.VISIBLE);
				}
			}
		}
		
	}
	
	/**
	 * 处理待发送的聊天图片
	 */
	static final class HandleImgTask extends AsyncTask<Void, Void, String> {
		private String imagePath = null;
		
		final ChatAct chat;
		
		public HandleImgTask(ChatAct chat, String imagePath) {
			super();
			this.chat = chat;
			this.imagePath = imagePath;
		}

		protected String prepareImage(Void... params) {
			String uploadPath = null;
			try {
				if (!TextUtils.isEmpty(imagePath)) {
					Bitmap bm = AsyncImage.getFileBitmapResized(
							imagePath, 1080, 1080);
					uploadPath = BitmapUtil.saveBitmapToDir(bm,
							APPConstant.IMAGE_DIR);
				}
			} catch (Exception e) {
				LogUtil.logError(e);
			} catch (OutOfMemoryError out) {
				LogUtil.logError(out);
			}
			return uploadPath;
		};
		
		private void onImagePrepared(String uploadPath) {
			super.onPostExecute(uploadPath);
			chat.dismissProgressDialog();
			if (uploadPath != null) {
				// 发送
				chat.sendImage(uploadPath);
			} else {
				AppUtils.showToast(
						chat.getApplicationContext(), R.string.local_image_malformated);
			}			
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			chat.showProgressDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			return prepareImage(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			onImagePrepared(result);
		}
	}
	
	/**
	 * xmppInterface is non-null only between onServiceConnected and onServiceDisconnected, and the
	 * send methods check it before using the service.
	 */
	final static class ChatServiceConnection implements ServiceConnection {
		
		final ChatAct chat;
		
		ChatServiceConnection(ChatAct chat) {
			super();
			this.chat = chat;
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			chat.xmppInterface = XMPPBinder.asInterface(service);
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			chat.xmppInterface = null;
		}
	}
	
	/**
	 * Most extras use the action string itself as the key. The group-updated action instead
	 * carries groupId and name, which default to 0 and null when missing.
	 */
	final static class ChatBroadcastReceiver extends BroadcastReceiver {

		final ChatAct chat;
		
		ChatBroadcastReceiver(ChatAct chat) {
			super();
			this.chat = chat;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.garbetix.app_action_chat_msg".equals(action)){
				ChatMsg msg = intent.getParcelableExtra(action);
				chat.addIncomingMessage(msg);
			}else if("com.garbetix.app_action_send_msg_failed".equals(action)){
				// 发送失败
				ChatMsg msg = intent.getParcelableExtra(action);
				chat.markMessageFailed(msg);
			}else if("com.garbetix.app_action_send_msg_success".equals(action)) {
				// 发送成功
				ChatMsg msg = intent.getParcelableExtra(action);
				chat.markMessageSent(msg);
			}else if("com.garbetix.app_action_group_exited".equals(action)){
				// exit
				Group group = (Group) intent.getSerializableExtra(action);
				chat.onGroupExited(group);
			}else if("com.garbetix.app_action_group_updated".equals(action)){
				int groupId = intent.getIntExtra("groupId", 0);
				String groupName = intent.getStringExtra("name");
				chat.updateGroupName(groupId, groupName);
			}else if("com.garbetix.app_action_friend_deleted".equals(action)) {
				int userId = intent.getIntExtra(action, 0);
				chat.onFriendDeleted(userId);
			}else if("com.garbetix.appaction_follow_firend".equals(action)) {
				chat.isFriend = true;
			}else if("com.garbetix.app_action_follow_cancled".equals(action)) {
				chat.isFriend = false;
			}else if("com.garbetix.app_action_repost_chat_success".equals(action)) {
				ChatMsg msg = intent.getParcelableExtra(action);
				chat.addIncomingMessage(msg);
			}
		}
	}
	
	static final class ChatBarHandler implements ChatBarListener {

		final ChatAct chat;
		
		ChatBarHandler(ChatAct chat) {
			super();
			this.chat = chat;
		}

		@Override
		public boolean isChatAllowed() {
			boolean allowed = true;
			/* 单聊，是否关注 */
			if(chat.chatType == 1 && !chat.isFriend) {
				AppUtils.showToast(chat.getApplicationContext(), R.string.follow_to_chat);
				allowed = false;
			}
			return allowed;
		}

		@Override
		public void onPanelShown() {}

		@Override
		public void onPanelHidden() {}

		@Override
		public void onAlbumClick() {
			com.garbetix.app.util.AppUtils.pickImage(chat);
		}

		@Override
		public void onCameraClick() {
			// The returned URI is kept so onActivityResult can read the photo's path.
			chat.photoUri = com.garbetix.app.util.AppUtils.launchCamera(chat);
		}

		@Override
		public void onRecordCancelHint() {
			chat.recordPopup.showCancelState();
		}

		@Override
		public void onRecordStart() {
			boolean initSuccess = chat.recordPopup.initRecorder();
			if(initSuccess) {
				chat.recordPopup.show(chat.getWindow().getDecorView());
				chat.recordPopup.showRecordingState();
			}else {
				AppUtils.showToast(chat, R.string.no_recording_device);
			}
		}
		
		@Override
		public void onRecordFinish(boolean cancel) {
			// A cancelled recording just closes the popup. Otherwise, when finishRecording returns
			// false, the file path is checked: a missing path returns silently, an empty file
			// shows a no-voice toast, and a file with content is sent with the recorded seconds.
			if(cancel) {
				chat.recordPopup.dismissPopup();
			}else {
				boolean stop = chat.recordPopup.finishRecording();
				if(!stop) {
					String filePath = chat.recordPopup.getFilePath();
					if(TextUtils.isEmpty(filePath)) return;
					File file = new File(filePath);
					if(file == null || file.length() <= 0) {
						// 没有录音
						AppUtils.showToast(chat.getApplicationContext(), 
								R.string.no_voice_message);
					}else {
						int duration = chat.recordPopup.getRecordedSeconds();
						chat.sendAudio(filePath, duration);
					}
				}
			}
		}

		@Override
		public void onEmoticonClick(Emoticon emoticon) {
			// An emoticon is sent as a text message containing its name.
			onSendText(emoticon.getName());
		}

		@Override
		public void onSendText(String text) {
			chat.sendText(text);
		}

		@Override
		public void onLocationClick() {
			ShareLocationAct.start(chat, chat.locationRequest);
		}
		
	}

}
