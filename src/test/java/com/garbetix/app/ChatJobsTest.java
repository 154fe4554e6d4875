/*
 * Drives whole chat flows end to end under Robolectric. Users are created through the server's
 * HTTP API, and the app's user logs in through its real screens and XMPP service. A second user on
 * a plain Smack connection sends and receives the packets the app exchanges. Screens and services
 * opened through open and runStartedService are kept in opened and destroyed in reverse order
 * after each test, once an exit broadcast has gone out. The LocalBroadcastManager singleton is
 * reset before each test. nextFrom and forResult take the next matching message or result and drop
 * the ones they skip over.
 */
package com.garbetix.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garbetix.app.frag.SysMsgFragment;
import com.garbetix.app.model.ChatMsg;
import com.garbetix.app.model.Location;
import com.garbetix.app.model.SessionMsg;
import com.garbetix.app.model.SysMsg;
import com.garbetix.app.model.User;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.xmpp.XMPPService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.LinkedBlockingQueue;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.frag.MessageFragment;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncAudio;
import com.garbetix.app.xmpp.XMPPManager;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ComponentController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class ChatJobsTest extends JobTestBase {
	/**
	 * Password given to newUser for every user these tests create.
	 */
	static final String PW = "e10adc3949ba59abbe56e057f20f883e";
	/** Screens and services of a test: the stand-in and LocalBroadcastManager outlive it, so they are closed after it. */
	static final List<ComponentController<?, ?>> opened = new ArrayList<>();

	/**
	 * Builds the screen through its full start-up with setup and records its controller so
	 * closeChat destroys it. Screens built with Robolectric.buildActivity directly are not
	 * recorded.
	 */
	static <A extends Activity> A open(Class<A> screen, Intent intent) {
		ActivityController<A> ctl = Robolectric.buildActivity(screen, intent).setup();
		opened.add(ctl);
		return ctl.get();
	}

	/** One process has one LocalBroadcastManager, bound to its application: each test is a fresh process. */
	@Before public void freshBroadcastManager() throws Exception {
		// Clears the static singleton field by reflection. The next getInstance then builds a
		// manager for this test's application instead of reusing one that still holds an earlier
		// test's receivers.
		Field one = LocalBroadcastManager.class.getDeclaredField("mInstance");
		one.setAccessible(true);
		one.set(null, null);
	}

	@After public void closeChat() {
		// The exit broadcast goes out first, and the main looper is idled so screens listening for
		// it can finish before their controllers are destroyed.
		AppUtils.sendExitAppBroadcast(app());
		shadowOf(Looper.getMainLooper()).idle();
		// Destroys in reverse order of opening, so the service, added after MainTabAct in logIn,
		// goes down before the screen that started it.
		for (int i = opened.size() - 1; i >= 0; i--) {
			// A RuntimeException from one controller is swallowed so the remaining ones are still
			// destroyed.
			try {
				opened.get(i).destroy();
			} catch (RuntimeException alreadyClosed) {
			}
		}
		// Cleared because the list is static and shared by every test.
		opened.clear();
	}

	/** Plays the system's part: runs the service that MainTabAct asked for and hands its binder to binders. */
	static XMPPService runStartedService() {
		// Must follow whatever started the service; otherwise no intent is queued and this fails.
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(XMPPService.class.getName(), started.getComponent().getClassName());
		// Runs onCreate and then onStartCommand with flags 0 and start id 1. Adding the controller
		// to opened lets closeChat destroy the service.
		ServiceController<XMPPService> ctl = Robolectric.buildService(XMPPService.class, started).create().startCommand(0, 1);
		opened.add(ctl);
		XMPPService service = ctl.get();
		// Later bindService calls for XMPPService receive this instance's own binder, so the
		// screens bind to the service running here.
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), XMPPService.class), service.onBind(started));
		return service;
	}

	/** The second user: a plain Smack connection (tried twice: now and then the stand-in misses a first stream). */
	static XMPPTCPConnection peer(JSONObject user, LinkedBlockingQueue<Message> inbox) throws Exception {
		// The peer logs in with its user id as the name and its ak as the password.
		XMPPTCPConnection c = xmppConnect();
		c.login(user.getString("id"), user.getString("ak"));
		// Every incoming Message packet is queued. The queue is thread-safe, so packets added from
		// Smack's listener can be drained by nextFrom on the test thread.
		c.addPacketListener(p -> inbox.add((Message) p), p -> p instanceof Message);
		return c;
	}

	/** Logs the user in through LoginAct (which stores it and syncs friends and groups) and runs the service. */
	static MainTabAct logIn(JSONObject user) {
		// The login screen is built directly and is not in opened. The test only waits for it to
		// finish, which follows a successful login.
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		((EditText) login.findViewById(R.id.username_edittext)).setText(user.getString("username"));
		((EditText) login.findViewById(R.id.password_edittext)).setText("123456");
		login.findViewById(R.id.login).performClick();
		waitFor("log in", login::isFinishing);
		// MainTabAct opened with type 3 starts the XMPP service, and runStartedService then takes
		// that service's intent.
		MainTabAct main = open(MainTabAct.class, new Intent(app(), MainTabAct.class).putExtra("type", 3));
		XMPPService service = runStartedService();
		// a chat connect that gets no answer fails after the app's 30 s reply timeout, and the service tries again
		waitFor("xmpp login", 90000, () -> {
			// The manager field is private, so it is read by reflection on each poll.
			Field f = XMPPService.class.getDeclaredField("manager");
			f.setAccessible(true);
			return ((XMPPManager) f.get(service)).isLoggedIn();
		});
		return main;
	}

	/** A message from the peer's own app: the body the app's MessageProtocol reads. */
	static Message textFrom(int toUserId, String text) {
		// Addressed to the app's user. The text goes into the JSON unescaped, so it must not
		// contain a quote or a backslash.
		Message m = new Message(toUserId + "@xmpp.example", Message.Type.chat);
		m.setBody("{\"type\":1,\"time\":" + System.currentTimeMillis() + ",\"extra\":{\"msg\":\"" + text + "\"}}");
		return m;
	}

	/** The next message from the app's user, running the main looper meanwhile. */
	static Message nextFrom(LinkedBlockingQueue<Message> inbox, int userId) {
		// Matching on the id followed by "@" keeps id 12 from matching a sender whose JID starts
		// with 123@.
		return nextFrom(inbox, userId + "@");
	}

	static Message nextFrom(LinkedBlockingQueue<Message> inbox, String from) {
		Message[] got = new Message[1];
		waitFor("message from " + from, () -> {
			// Each poll drains the queue. Messages from any other sender are discarded, so a later
			// call cannot find them.
			for (Message m; (m = inbox.poll()) != null;) {
				if (m.getFrom().startsWith(from)) {
					// The result is passed out through a one-slot array because a lambda cannot
					// assign a local variable.
					got[0] = m;
					return true;
				}
			}
			return false;
		});
		return got[0];
	}

	/**
	 * Looks one level down only: it searches each top-level fragment's child manager and returns
	 * the first fragment of the type, or null. The null checks skip empty slots and child managers
	 * that hold no fragments.
	 */
	static <T> T child(FragmentActivity act, Class<T> type) {
		for (Fragment f : act.getSupportFragmentManager().getFragments()) {
			if (f != null && f.getChildFragmentManager().getFragments() != null) {
				for (Fragment c : f.getChildFragmentManager().getFragments()) {
					if (type.isInstance(c)) {
						return type.cast(c);
					}
				}
			}
		}
		return null;
	}

	@Test public void twoUsersExchangeTextAndTheSessionListCountsUnread() throws Exception {
		JSONObject me = newUser(unique("u"), PW);
		JSONObject other = newUser(unique("p"), PW);
		int myId = me.getIntValue("id");
		// Only the other user follows the app's user here. They are not yet friends, so the first
		// send is refused with a toast.
		call("POST", String.format(APPConstant.FOLLOW_URL, myId), "ak=" + other.getString("ak"));
		LinkedBlockingQueue<Message> inbox = new LinkedBlockingQueue<>();
		// The peer connects before the login so it is online when the app's messages arrive.
		XMPPTCPConnection peer = peer(other, inbox);
		MainTabAct main = logIn(me);
		ChatAct.openUserChat(main, JSON.parseObject(other.toJSONString(), User.class));
		// ChatAct is built from the intent openUserChat started and is kept out of opened, because
		// the test destroys it by hand below.
		ActivityController<ChatAct> ctl = Robolectric.buildActivity(ChatAct.class, shadowOf(main).getNextStartedActivity()).setup();
		ChatAct chat = ctl.get();
		((EditText) chat.findViewById(R.id.et_input)).setText("before following");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals(chat.getString(R.string.follow_to_chat), ShadowToast.getTextOfLatestToast());
		// The follow banner can appear after the chat loads, so the test waits for it. Clicking it
		// makes the two users friends, which unblocks sending.
		waitFor("follow banner", () -> chat.followView != null);
		chat.followView.performClick();
		waitFor("friend", () -> chat.isFriend);
		((EditText) chat.findViewById(R.id.et_input)).setText("hello there");
		chat.findViewById(R.id.btn_send).performClick();
		Message got = nextFrom(inbox, myId);
		assertEquals("hello there", JSON.parseObject(got.getBody()).getJSONObject("extra").getString("msg"));
		// Status 2 is the value the app gives a message once it has been sent.
		waitFor("marked sent", () -> ((ChatMsg) chat.adapter.getItem(0)).getStatus() == 2);
		peer.sendPacket(textFrom(myId, "hi back"));
		waitFor("reply shown", () -> chat.adapter.getCount() == 2);
		ListView list = (ListView) chat.listView.getRefreshableView();
		// Each of the two rows is measured at the list's exact width with unbounded height. Each
		// must come out shorter than the list, so no single message fills the screen.
		for (int i = 0; i < 2; i++) {
			View row = chat.adapter.getView(i, null, list);
			row.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			assertTrue(row.getMeasuredHeight() + " of " + list.getHeight(), row.getMeasuredHeight() < list.getHeight());
		}
		// Once the chat screen is gone, the next message is not shown in a chat but counted in the
		// session list.
		ctl.pause().stop().destroy();
		peer.sendPacket(textFrom(myId, "are you there"));
		MessageFragment sessions = child(main, MessageFragment.class);
		ListView rows = (ListView) sessions.getView().findViewById(R.id.listview);
		// Expects exactly one session row, and it must hold one unread message.
		waitFor("session with one unread", () -> rows.getAdapter().getCount() == 1 && ((SessionMsg) rows.getAdapter().getItem(0)).getUnRead() == 1);
		assertEquals("are you there", ((SessionMsg) rows.getAdapter().getItem(0)).getContent());
		// The fourth child of the bottom tab row carries the unread badge.
		View badge = ((android.view.ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(3).findViewById(R.id.iv_marker);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// the message home's tab row draws its underline, and the balloon on the chats tab
		View tabs = sessions.getParentFragment().getView().findViewById(R.id.indicator);
		assertFalse(tabs.willNotDraw());
		// Drawing onto an offscreen 100 by 100 bitmap runs the indicator's drawing code without a
		// window.
		tabs.draw(new android.graphics.Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		clickRow(rows, 0); // reading the chat clears its unread count, in the list, the database and the tab badge
		assertEquals(0, ((SessionMsg) rows.getAdapter().getItem(0)).getUnRead());
		// The unread count is checked in the database as well, not only in the list.
		assertEquals(0, DBManager.getInstance(app()).getSessionUnreadCount(myId));
		waitFor("badge gone", () -> badge.getVisibility() != View.VISIBLE);
		peer.disconnect();
	}

	static void clickRow(ListView rows, int i) {
		// Positions count header views, so with one header, row 0 is position 1. The position is
		// also passed as the item id.
		int at = i + rows.getHeaderViewsCount();
		rows.performItemClick(rows.getAdapter().getView(at, null, rows), at, at);
	}

	@Test public void systemMessagesShowOpenTheirTargetAndDelete() throws Exception {
		JSONObject me = newUser(unique("u"), PW);
		JSONObject other = newUser(unique("f"), PW);
		int myId = me.getIntValue("id");
		String ak = "ak=" + other.getString("ak");
		MainTabAct main = logIn(me);
		// The app's user posts a travel date. The response carries the date's id and its group's
		// jid name.
		JSONObject date = call("POST", APPConstant.URL_TRAVEL_DATE, "ak=" + me.getString("ak") + "&text=" + unique("trip")).getJSONObject("data");
		int dateId = date.getJSONObject("yue_you").getIntValue("id");
		// The other user follows, then comments on the date, then joins its group, which should
		// give three notices.
		call("POST", String.format(APPConstant.FOLLOW_URL, myId), ak);
		call("POST", APPConstant.TRAVEL_DATE_COMMENTS_URL + dateId, ak + "&text=nice");
		call("POST", String.format(APPConstant.GROUP_USERS_URL, date.getJSONObject("group").getString("jid_name")), ak);
		SysMsgFragment page = child(main, SysMsgFragment.class);
		ListView rows = ((PullToRefreshListView) page.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Counts only the data rows, leaving out header and footer views.
		waitFor("three notices", () -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 3);
		assertNotEquals(View.VISIBLE, page.getView().findViewById(R.id.tv_no_data).getVisibility());
		int first = rows.getHeaderViewsCount();
		((SysMsg) rows.getAdapter().getItem(first)).setTime(System.currentTimeMillis() - 2 * 3600 * 1000L);
		assertEquals(app().getString(R.string.hours_ago_param, 2), ((TextView) rows.getAdapter().getView(first, null, rows).findViewById(R.id.tv_time)).getText().toString());
		String notices = "";
		// The type and content of each notice are joined into one string, so the check holds
		// whatever order the rows come in.
		for (int i = 0; i < 3; i++) {
			SysMsg notice = (SysMsg) rows.getAdapter().getItem(i + rows.getHeaderViewsCount());
			notices += notice.getType() + ":" + notice.getContent() + "\n";
		}
		assertTrue(notices, notices.contains("29:评论了你的约伴") && notices.contains("27:加入了你的约伴") && notices.contains("13:关注了你\n"));
		// The third row must open a profile and the first a travel date. Both intents are taken
		// before their ids are compared.
		clickRow(rows, 2);
		Intent profile = shadowOf(main).getNextStartedActivity();
		assertEquals(UserInfoAct.class.getName(), profile.getComponent().getClassName());
		clickRow(rows, 0);
		Intent trip = shadowOf(main).getNextStartedActivity();
		assertEquals(TravelDateDetailAct.class.getName(), trip.getComponent().getClassName());
		assertEquals(other.getIntValue("id"), profile.getIntExtra("id", 0));
		assertEquals(dateId, trip.getIntExtra("id", 0));
		int at = 1 + rows.getHeaderViewsCount();
		// The long-click listener is called directly with the second row's position. Its first
		// option deletes that notice.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, at, at);
		waitFor("options", () -> ShadowDialog.getLatestDialog() != null);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		waitFor("two left", () -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2);
		// The deletion reaches the database as well, where two notices remain.
		assertEquals(2, DBManager.getInstance(app()).getSysMsgs(myId, 0, 20).size());
	}

	@Test public void shareLocationReturnsThePlaceItShowsAndFindsASearchedOne() {
		logInNewUser();
		// The place the app locates; its desc extra is the text the screen should show.
		AMapLocation here = AMapLocation.fromSetting();
		String desc = here.getExtras().getString("desc");
		ShareLocationAct pick = Robolectric.buildActivity(ShareLocationAct.class).setup().get();
		TextView shown = (TextView) pick.findViewById(R.id.loc_desc);
		waitFor("own place", () -> desc.equals(shown.getText().toString()));
		EditText search = (EditText) pick.findViewById(R.id.search_et);
		search.setText("nowhere at all");
		pick.findViewById(R.id.search_btn_search).performClick();
		// A search that matches nothing must show the tip_no_loc_found toast.
		waitFor("not found", () -> pick.getString(R.string.tip_no_loc_found).equals(ShadowToast.getTextOfLatestToast()));
		// Searching the district offers its matches in a dialog, and the first one is picked.
		search.setText(here.getDistrict());
		pick.findViewById(R.id.search_btn_search).performClick();
		waitFor("choices", () -> ShadowDialog.getLatestDialog() != null);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		// The title button returns the place. Its address must equal the shown desc, its city must
		// match, and its latitude must agree within 1e-6.
		pick.findViewById(R.id.title_btn).performClick();
		Intent result = shadowOf(pick).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertEquals(desc, result.getStringExtra("address"));
		assertEquals(here.getCity(), result.getStringExtra("city"));
		LatLng at = result.getParcelableExtra("location");
		assertEquals(here.getLatitude(), at.latitude, 1e-6);
	}

	@Test public void viewLocationShowsASentPlaceOrFindsAnAddress() {
		logInNewUser();
		AMapLocation here = AMapLocation.fromSetting();
		// A sent place with a unique address, passed both as the location extra and as the address
		// extra.
		Location sent = new Location(new LatLng(31.2304, 121.4737), unique("People's Square "));
		ViewLocationAct view = Robolectric.buildActivity(ViewLocationAct.class,
				new Intent(app(), ViewLocationAct.class).putExtra("location", sent).putExtra("address", sent.getAddress())).setup().get();
		// The marker's info window is added later, so the test waits until its address view
		// exists.
		waitFor("marker window", () -> view.findViewById(R.id.location_addr) != null);
		assertEquals(sent.getAddress(), ((TextView) view.findViewById(R.id.location_addr)).getText().toString());
		// The camera is centred on the sent place.
		assertEquals(31.2304, view.map.getCameraPosition().target.latitude, 1e-6);
		// Given only an address and no location, the screen searches for it and asks which match
		// to show.
		ViewLocationAct byName = Robolectric.buildActivity(ViewLocationAct.class,
				new Intent(app(), ViewLocationAct.class).putExtra("address", here.getDistrict())).setup().get();
		waitFor("choices", () -> ShadowDialog.getLatestDialog() != null);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		waitFor("found place", () -> byName.findViewById(R.id.location_addr) != null);
		assertEquals(here.getExtras().getString("desc"), ((TextView) byName.findViewById(R.id.location_addr)).getText().toString());
	}

	static JSONObject body(Message m) {
		return JSON.parseObject(m.getBody());
	}

	static ChatAct openChatWith(MainTabAct main, JSONObject other) {
		ChatAct.openUserChat(main, JSON.parseObject(other.toJSONString(), User.class));
		return open(ChatAct.class, shadowOf(main).getNextStartedActivity());
	}

	/** The row of the first message of this direction (1 in, 2 out) and content type. */
	static int rowOf(ChatAct chat, int type, int contentType) {
		// Scans from the top, so the earliest matching row wins.
		for (int i = 0; i < chat.adapter.getCount(); i++) {
			ChatMsg m = (ChatMsg) chat.adapter.getItem(i);
			if (m.getType() == type && m.getContentType() == contentType) {
				return i;
			}
		}
		// The failure names the direction and content type that were not found.
		throw new AssertionError("no message " + type + "/" + contentType);
	}

	static IntentForResult forResult(Activity act, int request) {
		IntentForResult r;
		// Skips intents started for result with any other request code, and those are lost.
		// Returns null if nothing matches.
		while ((r = shadowOf(act).getNextStartedActivityForResult()) != null && r.requestCode != request) {
		}
		return r;
	}

	static void touch(View v, int action, float y) {
		// The event's down time is 0 and its x is 5; only the action and y vary between calls.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 5, y, 0));
	}

	@Test public void photoVoicePlaceAndCardMessagesTravelBothWays() throws Exception {
		JSONObject me = newUser(unique("u"), PW);
		JSONObject other = newUser(unique("p"), PW);
		int myId = me.getIntValue("id");
		int otherId = other.getIntValue("id");
		JSONObject third = newUser(unique("t"), PW);
		// Mutual follows with both users make each one a friend, so both appear in the friend list
		// used for forwarding.
		call("POST", String.format(APPConstant.FOLLOW_URL, myId), "ak=" + other.getString("ak"));
		call("POST", String.format(APPConstant.FOLLOW_URL, otherId), "ak=" + me.getString("ak"));
		call("POST", String.format(APPConstant.FOLLOW_URL, myId), "ak=" + third.getString("ak"));
		call("POST", String.format(APPConstant.FOLLOW_URL, third.getIntValue("id")), "ak=" + me.getString("ak"));
		LinkedBlockingQueue<Message> inbox = new LinkedBlockingQueue<>();
		XMPPTCPConnection peer = peer(other, inbox);
		LinkedBlockingQueue<Message> inbox3 = new LinkedBlockingQueue<>();
		XMPPTCPConnection peer3 = peer(third, inbox3);
		MainTabAct main = logIn(me);
		((ServiceController<?>) opened.get(opened.size() - 1)).startCommand(0, 2); // a second MainTabAct starts the service again
		waitFor("friends synced", () -> DBManager.getInstance(app()).isFriend(myId, otherId) && DBManager.getInstance(app()).isFriend(myId, third.getIntValue("id")));
		ChatAct chat = openChatWith(main, other);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		chat.findViewById(R.id.btn_more).performClick();
		chat.findViewById(R.id.btn_camera_chatbar).performClick();
		// Request code 1 is the camera, and the app names the capture file in EXTRA_OUTPUT.
		IntentForResult camera = forResult(chat, 1);
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 40 by 30 PNG is written to that file in the camera's place.
		try (FileOutputStream out = new FileOutputStream(shot.getPath())) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A RESULT_OK hands the capture back. The app then sends a type 2 message whose image URL
		// starts with http.
		shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		JSONObject photo = body(nextFrom(inbox, myId));
		assertEquals(2, photo.getIntValue("type"));
		String img = photo.getJSONObject("extra").getJSONObject("photo").getString("img");
		assertTrue(img, img.startsWith("http"));
		ListView list = (ListView) chat.listView.getRefreshableView();
		chat.adapter.getView(0, null, list).findViewById(R.id.from_me_chat_bubble).performLongClick();
		waitFor("message options", () -> ShadowDialog.getLatestDialog() != null);
		// An outgoing photo offers two options, and the first one forwards it.
		assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		ChooseFriendAct forward = Robolectric.buildActivity(ChooseFriendAct.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		clickRow(forward.friendListView, 0);
		clickRow(forward.friendListView, 1); // both friends, each once
		forward.findViewById(R.id.tv_ok).performClick();
		JSONObject again = body(nextFrom(inbox, myId));
		assertEquals(img, again.getJSONObject("extra").getJSONObject("photo").getString("img"));
		assertEquals(img, body(nextFrom(inbox3, myId)).getJSONObject("extra").getJSONObject("photo").getString("img"));
		// Waits two seconds for a second copy to reach the third user; none may arrive.
		assertNull("the friend got the forward twice", inbox3.poll(2, TimeUnit.SECONDS));
		// The forward to the open chat's own peer also appears here, which makes two rows.
		waitFor("forward shown in the open chat", () -> chat.adapter.getCount() == 2);

		chat.findViewById(R.id.btn_chat_audio).performClick();
		View speak = chat.findViewById(R.id.btn_speak_chatbar);
		// Pressing down starts a recording, and its file is given four bytes. Releasing after
		// about 1.1 s sends it, and the audio length is checked to be 1.
		touch(speak, MotionEvent.ACTION_DOWN, 5);
		Files.write(Paths.get(chat.recordPopup.getFilePath()), new byte[] { 1, 2, 3, 4 });
		Thread.sleep(1100); // the recorder measures the clip on the wall clock
		touch(speak, MotionEvent.ACTION_UP, 5);
		JSONObject voice = body(nextFrom(inbox, myId));
		assertEquals(3, voice.getIntValue("type"));
		assertEquals(1, voice.getJSONObject("extra").getJSONObject("audio").getIntValue("audioLength"));
		// Gives the outgoing clip's path a 1000 ms duration and no preparation delay, so the
		// shadow player can play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(((ChatMsg) chat.adapter.getItem(rowOf(chat, 2, 3))).getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		View clip = chat.adapter.getView(rowOf(chat, 2, 3), null, list).findViewById(R.id.from_me_chat_bubble);
		clip.performClick();
		// The player is a private field of AsyncAudio, so it is read by reflection.
		Field held = AsyncAudio.class.getDeclaredField("mediaPlayer");
		held.setAccessible(true);
		ShadowMediaPlayer player = shadowOf((MediaPlayer) held.get(AsyncAudio.getInstance()));
		player.invokePreparedListener(); // the device reports the clip prepared, and it plays
		// Having played to the end, the player returns to IDLE.
		waitFor("clip played to the end", () -> player.getState() == ShadowMediaPlayer.State.IDLE);
		clip.performClick();
		assertEquals("a second tap prepares the clip to play again", ShadowMediaPlayer.State.PREPARED, player.getState());

		chat.findViewById(R.id.btn_more).performClick();
		chat.findViewById(R.id.btn_location).performClick();
		// Request code 17 is the place picker.
		IntentForResult place = forResult(chat, 17);
		ShareLocationAct pick = Robolectric.buildActivity(ShareLocationAct.class, place.intent).setup().get();
		// Waits until the picker has located itself before returning its place.
		waitFor("own place", () -> pick.location != null);
		pick.findViewById(R.id.title_btn).performClick();
		// The picker's result is fed back to the chat, which sends a type 5 message with that
		// address.
		shadowOf(chat).receiveResult(place.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		JSONObject sent = body(nextFrom(inbox, myId));
		assertEquals(5, sent.getIntValue("type"));
		assertEquals(pick.address, sent.getJSONObject("extra").getJSONObject("location").getString("address"));

		Message card = new Message(myId + "@xmpp.example", Message.Type.chat);
		// A type 4 card carrying the app's own user.
		card.setBody("{\"type\":4,\"time\":" + System.currentTimeMillis() + ",\"extra\":{\"user\":{\"id\":" + myId + ",\"username\":\"" + me.getString("username") + "\"}}}");
		peer.sendPacket(card);
		Message there = new Message(myId + "@xmpp.example", Message.Type.chat);
		// Its time is one millisecond after the card's, so the two messages do not share a time.
		there.setBody("{\"type\":5,\"time\":" + (System.currentTimeMillis() + 1) + ",\"extra\":{\"location\":{\"lat\":30.5,\"lng\":114.3,\"address\":\"Wuhan\"}}}");
		peer.sendPacket(there);
		// Six rows in all: photo, forward, voice, sent place, received card and received place.
		waitFor("card and place shown", () -> chat.adapter.getCount() == 6);
		View cardRow = chat.adapter.getView(rowOf(chat, 1, 4), null, list);
		assertEquals(me.getString("username"), ((TextView) cardRow.findViewById(R.id.chat_card_name)).getText().toString());
		// Tapping the received place must open ViewLocationAct with that place.
		chat.adapter.getView(rowOf(chat, 1, 5), null, list).findViewById(R.id.other_chat_bubble).performClick();
		Intent view = shadowOf(chat).getNextStartedActivity();
		assertEquals(ViewLocationAct.class.getName(), view.getComponent().getClassName());
		assertEquals("Wuhan", ((Location) view.getSerializableExtra("location")).getAddress());
		peer.disconnect();
		peer3.disconnect();
	}

	@Test public void travelDateGroupChatsAndItsOwnerRemovesAMember() throws Exception {
		JSONObject me = newUser(unique("u"), PW);
		JSONObject other = newUser(unique("p"), PW);
		int myId = me.getIntValue("id");
		int otherId = other.getIntValue("id");
		JSONObject date = call("POST", APPConstant.URL_TRAVEL_DATE, "ak=" + me.getString("ak") + "&text=" + unique("trip")).getJSONObject("data");
		String jid = date.getJSONObject("group").getString("jid_name");
		// The room password comes from the join call's response, and the peer needs it to enter
		// the room.
		JSONObject group = call("POST", String.format(APPConstant.GROUP_USERS_URL, jid), "ak=" + other.getString("ak")).getJSONObject("data").getJSONObject("group");
		call("POST", String.format(APPConstant.FOLLOW_URL, myId), "ak=" + other.getString("ak"));
		call("POST", String.format(APPConstant.FOLLOW_URL, otherId), "ak=" + me.getString("ak"));
		LinkedBlockingQueue<Message> inbox = new LinkedBlockingQueue<>();
		XMPPTCPConnection peer = peer(other, inbox);
		// Occupants of the room appear as the room JID, a slash and a nickname; the peer uses its
		// user id as its nickname.
		String roomJid = jid + "@conference.xmpp.example";
		MultiUserChat room = new MultiUserChat(peer, roomJid);
		room.join(String.valueOf(otherId), group.getString("roomPassword"));
		MainTabAct main = logIn(me);
		// Waits until the group is stored locally and the app's user is in the room under its own
		// id.
		waitFor("group synced", () -> DBManager.getInstance(app()).findGroupByJid(jid) != null);
		waitFor("owner in the room", () -> room.getOccupants().contains(roomJid + "/" + myId));
		ChatAct.openGroupChat(main, DBManager.getInstance(app()).findGroupByJid(jid));
		ChatAct chat = open(ChatAct.class, shadowOf(main).getNextStartedActivity());
		((EditText) chat.findViewById(R.id.et_input)).setText("see you at the station");
		chat.findViewById(R.id.btn_send).performClick();
		// Room messages come from the room JID followed by the sender's nickname.
		Message said = nextFrom(inbox, roomJid + "/" + myId);
		assertEquals("see you at the station", body(said).getJSONObject("extra").getString("msg"));
		room.sendMessage("{\"type\":1,\"time\":" + System.currentTimeMillis() + ",\"extra\":{\"msg\":\"on my way\"}}");
		waitFor("member's message shown", () -> chat.adapter.getCount() == 2);
		assertEquals("on my way", ((ChatMsg) chat.adapter.getItem(1)).getContent());
		// The member's message is row 1, shown in the incoming bubble.
		chat.adapter.getView(1, null, (ListView) chat.listView.getRefreshableView()).findViewById(R.id.other_chat_bubble).performLongClick();
		waitFor("message options", () -> ShadowDialog.getLatestDialog() != null);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // forward, from the room to a friend
		ChooseFriendAct forward = Robolectric.buildActivity(ChooseFriendAct.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		clickRow(forward.friendListView, 0);
		forward.findViewById(R.id.tv_ok).performClick();
		Message forwarded = nextFrom(inbox, myId);
		// A message forwarded from the room goes out as a one-to-one chat message.
		assertEquals(Message.Type.chat, forwarded.getType());
		assertEquals("on my way", body(forwarded).getJSONObject("extra").getString("msg"));
		// Kept so the next wait can tell a new dialog from this one.
		Dialog options = ShadowDialog.getLatestDialog();

		// The owner's header button opens a menu. Its first item starts the member screen with
		// this group's jid name.
		chat.findViewById(R.id.header_right_btn).performClick();
		waitFor("owner menu", () -> ShadowDialog.getLatestDialog() != options);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent members = shadowOf(chat).getNextStartedActivity();
		assertEquals(jid, members.getStringExtra("name"));
		DeleteMemberAct del = Robolectric.buildActivity(DeleteMemberAct.class, members).setup().get();
		ListView rows = del.listView.getRefreshableView();
		// Two members: the owner and the other user.
		waitFor("members", () -> del.members.size() == 2);
		// The member order is not fixed, so the other user's row is found by id.
		int at = del.members.get(0).getId() == otherId ? 0 : 1;
		clickRow(rows, at);
		del.findViewById(R.id.delete).performClick();
		waitFor("removed", del::isFinishing);
		// The other user no longer appears among the members that store() reports for the group.
		assertFalse(store().getGroupMembers(jid).contains(otherId));
		peer.disconnect();
	}

	@Test public void aKeyTheChatServerRefusesLogsTheUserOut() {
		User user = JSON.parseObject(newUser(unique("u"), PW).toJSONString(), User.class);
		// The altered key is saved both in the preferences and in the database, as a logged-in
		// user's key would be.
		user.setAk("revoked" + user.getAk());
		UserPreference.saveUser(app(), user);
		DBManager.getInstance(app()).saveUser(user);
		AppUtils.startXmppService(app()); // as MainTabAct starts it, without the screen's own requests
		// Runs the service that the call above queued.
		runStartedService();
		// Polls the started activities until LoginAct is launched.
		waitFor("log in screen", () -> {
			Intent next = shadowOf(app()).getNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(LoginAct.class.getName());
		});
		// The user ends up logged out and is told the key is wrong.
		assertFalse(UserPreference.isLoggedIn(app()));
		assertEquals(app().getString(R.string.userkey_error), ShadowToast.getTextOfLatestToast());
	}

	@Test public void aMessageLeftSendingShowsFailedAndIsSentAgain() throws Exception {
		JSONObject me = newUser(unique("u"), PW);
		JSONObject other = newUser(unique("p"), PW);
		int myId = me.getIntValue("id");
		LinkedBlockingQueue<Message> inbox = new LinkedBlockingQueue<>();
		XMPPTCPConnection peer = peer(other, inbox);
		MainTabAct main = logIn(me);
		ChatMsg left = ChatMsg.outcomingMsg(); // as ChatAct stored it a minute ago, before the app was closed
		left.setChatType(1);
		left.setContentType(1);
		left.setContent("sent a minute ago");
		left.setUser(JSON.parseObject(other.toJSONString(), User.class));
		left.setTime(System.currentTimeMillis() - 60000);
		// Saved straight to the database and never sent.
		DBManager.getInstance(app()).saveChatMsg(myId, left);
		ChatAct chat = openChatWith(main, other);
		// On opening, a message left sending shows status 3 and a visible retry button.
		assertEquals(3, ((ChatMsg) chat.adapter.getItem(0)).getStatus());
		View retry = chat.adapter.getView(0, null, (ListView) chat.listView.getRefreshableView()).findViewById(R.id.retry_button);
		assertEquals(View.VISIBLE, retry.getVisibility());
		// Retry asks first, and the positive button sends the message again.
		retry.performClick();
		waitFor("resend prompt", () -> ShadowDialog.getLatestDialog() != null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("sent a minute ago", body(nextFrom(inbox, myId)).getJSONObject("extra").getString("msg"));
		waitFor("marked sent", () -> ((ChatMsg) chat.adapter.getItem(0)).getStatus() == 2);
		ChatMsg place = ChatMsg.outcomingMsg(); // a place left sending the same way is sent again too
		place.setChatType(1);
		place.setContentType(5);
		place.setLocation(new Location(new LatLng(30.25, 120.15), "West Lake"));
		place.setUser(left.getUser());
		place.setTime(System.currentTimeMillis() - 60000);
		DBManager.getInstance(app()).saveChatMsg(myId, place);
		ChatAct again = openChatWith(main, other);
		// The latest dialog before the tap, so the wait below notices a new one.
		Dialog asked = ShadowDialog.getLatestDialog();
		again.adapter.getView(0, null, (ListView) again.listView.getRefreshableView()).findViewById(R.id.retry_button).performClick();
		waitFor("place resend prompt", () -> ShadowDialog.getLatestDialog() != asked);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The resent place must carry its address.
		assertEquals("West Lake", body(nextFrom(inbox, myId)).getJSONObject("extra").getJSONObject("location").getString("address"));
		peer.disconnect();
	}
}
