/*
 * Drives the account screens end to end under Robolectric against a stub server. Each test builds
 * an activity, types into its fields and clicks its views, then waits for the next started screen,
 * a toast or a dialog. It then checks the stub store, the user preferences or the local database.
 * The helpers turn Robolectric's queues of started activities and pending results into direct
 * hand-offs, so one screen's output feeds the next. Users are made through newUser and call with
 * unique names, so tests don't share accounts. Checks that depend on later work go through waitFor
 * with a label and a condition.
 */
package com.garbetix.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.frag.GenderDialog;
import com.garbetix.app.frag.MessageDialog;
import com.garbetix.app.frag.OptionListDialog;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.FestivalPhotoPreference;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.wxapi.WXEntryActivity;
import com.garbetix.app.xmpp.XMPPService;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** Start, log in, third-party log in, register, recover and change password, bind phone, settings, blacklist. */
public class AccountJobsTest extends JobTestBase {

	/** Waits until the app starts the given screen, and opens it with the intent it was given. */
	private static <T extends Activity> T opened(Class<T> cls) {
		// A one-slot array lets the lambda hand the matched intent out, since a captured local
		// must be effectively final.
		final Intent[] hit = new Intent[1];
		waitFor(cls.getSimpleName(), () -> {
			Intent next;
			// Drains the queue of started activities. Intents for other screens are taken off and
			// dropped, so a later opened call no longer sees them.
			while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
					hit[0] = next;
					return true;
				}
			}
			return false;
		});
		// Builds the screen from the captured intent so its extras arrive as the app sent them.
		// setup then takes it through its lifecycle to a visible state.
		return Robolectric.buildActivity(cls, hit[0]).setup().get();
	}

	private static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	private static void waitForToast(String text) {
		// String.valueOf turns a missing toast into "null", so the check stays false until a toast
		// with exactly this text is the latest. An equal toast shown earlier also satisfies it at
		// once.
		waitFor("toast " + text, () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	/** The dialog of the given fragment class that the screen shows now. */
	private static AlertDialog dialog(BaseActivity act, Class<? extends DialogFragment> cls) {
		// Each pass scans all fragments and keeps the last one of the class whose dialog exists. A
		// fragment that has no dialog yet doesn't count.
		final DialogFragment[] shown = new DialogFragment[1];
		waitFor(cls.getSimpleName(), () -> {
			for (Fragment f : act.getSupportFragmentManager().getFragments()) {
				if (cls.isInstance(f) && ((DialogFragment) f).getDialog() != null) {
					shown[0] = (DialogFragment) f;
				}
			}
			return shown[0] != null;
		});
		// The cast holds only for fragments whose dialog is an AlertDialog.
		return (AlertDialog) shown[0].getDialog();
	}

	private static String toastOf(int res) {
		return app().getString(res);
	}

	// ---- log in

	@Test public void logInStoresTheKeySyncsFriendsAndOpensTheMainTabs() {
		String name = unique("login");
		JSONObject me = newUser(name, AppUtils.md5("pw123456"));
		JSONObject friend = newUser(unique("friend"), AppUtils.md5("x"));
		// Mutual follows, a check-in and a travel date give the post-login sync something to store
		// locally. They should appear as a friend, a check-in and a group.
		call("POST", String.format(APPConstant.FOLLOW_URL, friend.getIntValue("id")), "ak=" + me.getString("ak"));
		call("POST", String.format(APPConstant.FOLLOW_URL, me.getIntValue("id")), "ak=" + friend.getString("ak"));
		call("POST", APPConstant.URL_CHECK_IN, "ak=" + me.getString("ak"));
		call("POST", APPConstant.URL_TRAVEL_DATE, "ak=" + me.getString("ak") + "&text=trip");
		// Counts the keys the stub store has seen in clear before login, so the last assert checks
		// that login added none.
		int keysInClear = store().getKeysInClear().size();
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		type(login, R.id.username_edittext, name);
		type(login, R.id.password_edittext, "pw123456");
		login.findViewById(R.id.login).performClick();
		// Waiting for the main tabs first means the key is stored by the time it is compared.
		opened(MainTabAct.class);
		assertEquals(me.getString("ak"), UserPreference.getUserKey(app()));
		waitFor("friend synced", () -> DBManager.getInstance(app()).isFriend(me.getIntValue("id"), friend.getIntValue("id")));
		waitFor("check-ins synced", () -> !DBManager.getInstance(app()).getCheckIns(me.getIntValue("id"), 10).isEmpty());
		waitFor("groups synced", () -> !DBManager.getInstance(app()).getGroupsOfUser(me.getIntValue("id")).isEmpty());
		// The first service started after login must be the chat service.
		assertEquals(XMPPService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		// The login screen must close once the main tabs open.
		assertTrue(login.isFinishing());
		assertEquals("the key went over plain HTTP", keysInClear, store().getKeysInClear().size());
	}

	@Test public void logInRefusesAWrongPasswordWithTheServersMessageAndAnEmptyFieldLocally() {
		String name = unique("login");
		newUser(name, AppUtils.md5("right"));
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		type(login, R.id.username_edittext, name);
		login.findViewById(R.id.login).performClick();
		// An empty password is refused before any request, so the toast is already there with no
		// wait.
		assertEquals(toastOf(R.string.error_msg_password_empty), ShadowToast.getTextOfLatestToast());
		type(login, R.id.password_edittext, "wrong");
		login.findViewById(R.id.login).performClick();
		// A wrong password does reach the server, and the toast shows the server's message.
		waitForToast("wrong account or password");
		assertFalse(UserPreference.isLoggedIn(app()));
	}

	// ---- recover password, change password and bind a phone

	private static String mobileOf(JSONObject user) {
		// Reads the phone number the stub store holds for the user, keyed by id.
		return store().getUsers().get(user.getIntValue("id")).getString("mobile");
	}

	private static int logInStatus(String account, String password) {
		// Logs in straight against the server with the md5 of the password, as the app sends it.
		// The recovery test expects 0 for the new password and 6 for the old one.
		return call("POST", APPConstant.URL_LOGIN, "type=0&account=" + account + "&password=" + AppUtils.md5(password))
				.getIntValue("status");
	}

	/** Asks for the SMS code on a code screen and types it with the new password, then submits. */
	private static void codeAndNewPassword(Activity act, String mobile, String password, String sentToast) {
		// The code screens share field ids, so the phone goes in et_email here too.
		type(act, R.id.et_email, mobile);
		act.findViewById(R.id.btn_phone_code).performClick();
		// Waiting for the sent toast first means lastSmsCode reads the SMS this click asked for.
		waitForToast(sentToast);
		type(act, R.id.et_phone_code, StubServer.lastSmsCode(mobile));
		type(act, R.id.et_passwd, password);
		act.findViewById(R.id.btn_submit).performClick();
	}

	@Test public void recoverPasswordBySmsCodeThenOnlyTheNewPasswordLogsIn() {
		String name = unique("rec");
		JSONObject user = newUser(name, AppUtils.md5("old-pw"));
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		// right_layout on the login screen opens password recovery.
		login.findViewById(R.id.right_layout).performClick();
		RecoveryPasswdAct act = opened(RecoveryPasswdAct.class);
		codeAndNewPassword(act, mobileOf(user), "new-pw", toastOf(R.string.phone_send_suc));
		waitForToast(toastOf(R.string.reset_password_suc));
		assertTrue(act.isFinishing());
		// After the reset the server must accept only the new password.
		assertEquals(0, logInStatus(name, "new-pw"));
		assertEquals(6, logInStatus(name, "old-pw"));
	}

	@Test public void settingsChangeThePasswordAndBindANewPhone() {
		User me = logInNewUser();
		JSONObject json = store().getUsers().get(me.getId());
		SettingAct settings = Robolectric.buildActivity(SettingAct.class).setup().get();
		settings.findViewById(R.id.rl_modify_pwd).performClick();
		ChangePasswordAct change = opened(ChangePasswordAct.class);
		// The change screen confirms the code with a different toast than recovery, which is why
		// the toast text is a parameter.
		codeAndNewPassword(change, json.getString("mobile"), "changed", toastOf(R.string.get_phone_code_success));
		waitFor("change done", change::isFinishing);
		assertEquals(0, logInStatus(me.getUsername(), "changed"));

		// Builds an 11-digit number from 137 and the unique suffix padded to 8 digits; a suffix of
		// 42 gives 13700000042. parseInt requires unique("") to yield digits only.
		String phone = "137" + String.format("%08d", Integer.parseInt(unique("")));
		settings.findViewById(R.id.rl_binding_info).performClick();
		BindPhoneAct bind = opened(BindPhoneAct.class);
		type(bind, R.id.et_email, phone);
		bind.findViewById(R.id.btn_get_code).performClick();
		waitForToast(toastOf(R.string.sms_sent));
		// Types a code that differs from the real one: 000001 if the SMS code is 000000, else
		// 000000. So the wrong-code path is always taken.
		type(bind, R.id.et_code, "000000".equals(StubServer.lastSmsCode(phone)) ? "000001" : "000000");
		// On this screen the left title button reads Submit and acts as the submit button.
		assertEquals(bind.getString(R.string.submit), ((TextView) bind.findViewById(R.id.title_left_image_btn)).getText().toString());
		bind.findViewById(R.id.title_left_image_btn).performClick();
		waitForToast("wrong code");
		type(bind, R.id.et_code, StubServer.lastSmsCode(phone));
		bind.findViewById(R.id.title_left_image_btn).performClick();
		waitFor("bound", bind::isFinishing);
		// The number stored for the user must now be the newly bound one.
		assertEquals(phone, json.getString("mobile"));
	}

	// ---- settings

	@Test public void settingsKeepNoticeSwitchesClearCacheFindNoUpdateAndLogOut() {
		logInNewUser();
		SettingAct settings = Robolectric.buildActivity(SettingAct.class).setup().get();
		settings.findViewById(R.id.rl_noticesetting).performClick();
		NoticeSettingAct notice = opened(NoticeSettingAct.class);
		// Reads the push switch first so the toggle can be checked whichever state it starts in.
		boolean push = notice.findViewById(R.id.switch_push_on).isSelected();
		notice.findViewById(R.id.notice_rl_push_set).performClick();
		notice.findViewById(R.id.rl_checkin_fill_setting).performClick();
		// A fresh screen reads the switches back from storage, so matching states show that the
		// taps were saved.
		NoticeSettingAct again = Robolectric.buildActivity(NoticeSettingAct.class).setup().get();
		assertEquals(!push, again.findViewById(R.id.switch_push_on).isSelected());
		assertEquals(notice.findViewById(R.id.switch_checkin_fill).isSelected(), again.findViewById(R.id.switch_checkin_fill).isSelected());

		settings.findViewById(R.id.rl_clearCacheDir).performClick();
		waitForToast(toastOf(R.string.setting_clear_result));
		settings.findViewById(R.id.rl_update).performClick();
		waitForToast(toastOf(R.string.version_newest));

		settings.findViewById(R.id.tv_logout).performClick();
		// Logging out asks for confirmation in a MessageDialog, and its positive button confirms.
		dialog(settings, MessageDialog.class).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("logged out", () -> !UserPreference.isLoggedIn(app()));
		opened(LoginAct.class);
		// The settings screen must close once login is shown.
		assertTrue(settings.isFinishing());
	}

	// ---- blacklist

	@Test public void blacklistListsBlockedUsersAndUnblockingRemovesOneOnTheServer() {
		User me = logInNewUser();
		JSONObject other = newUser(unique("blocked"), AppUtils.md5("x"));
		// Blocks the other user directly on the server, so the list has exactly one row to load.
		call("POST", String.format(APPConstant.BLACKLIST_URL, other.getIntValue("id")), "ak=" + me.getAk());
		BlacklistAct list = Robolectric.buildActivity(BlacklistAct.class).setup().get();
		waitFor("blacklist", () -> list.users.size() == 1);
		assertEquals(other.getString("username"), list.users.get(0).getUsername());
		ListView rows = list.listView.getRefreshableView();
		// Positions in the pull-to-refresh list count its header views, so the first user row sits
		// at getHeaderViewsCount().
		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		UserInfoAct profile = opened(UserInfoAct.class);
		profile.findViewById(R.id.btn_more).performClick();
		// On the profile of a blocked user, the first option of the more menu unblocks.
		shadowOf(dialog(profile, OptionListDialog.class)).clickOnItem(0);
		waitForToast(toastOf(R.string.tip_blacklist_clear_success));
		assertTrue(store().getBlacklist(me.getId()).isEmpty());
		for (int i = 0; i < 21; i++) { // a page is 20: pull-down loads 20, pull-up appends the 21st
			call("POST", String.format(APPConstant.BLACKLIST_URL, newUser(unique("b"), AppUtils.md5("x")).getIntValue("id")), "ak=" + me.getAk());
		}
		// loadUsers is called twice on the same screen. Resetting pageIndex to -1 first makes it
		// start over instead of continuing after the earlier load.
		list.pageIndex = -1;
		list.loadUsers();
		waitFor("first page", () -> list.users.size() == 20);
		list.loadUsers();
		waitFor("second page", () -> list.users.size() == 21);
		// Loaded blacklist entries must also be recorded in the local database.
		assertTrue(DBManager.getInstance(app()).isBlacklisted(me.getId(), list.users.get(0).getId()));
	}

	// ---- register by phone

	/** Picks, on the city screen the caller started, the row at position once the province group is expanded, and hands it back. */
	private static void pickCity(Activity caller, int group, int position) {
		ChooseCityAct cities = opened(ChooseCityAct.class);
		// Waits for the city list to arrive before touching any rows.
		waitFor("cities", () -> !cities.cities.isEmpty());
		ExpandableListView list = cities.findViewById(R.id.list);
		list.expandGroup(group);
		// Flat positions count group rows and the expanded group's child rows. With group 0
		// expanded, position 1 is its first city.
		list.performItemClick(null, position, 0);
		returnResult(caller, cities);
	}

	private static void returnResult(Activity caller, Activity done) {
		assertTrue(done.isFinishing());
		// Takes the caller's pending request and feeds it the picker's result code and intent, as
		// the framework would when the picker finishes.
		Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
		shadowOf(caller).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** Acts as the gallery and the crop app: the crop output that the screen asked for gets an image. */
	private static void pickAvatar(BaseActivity act, int avatarId) throws Exception {
		act.findViewById(avatarId).performClick();
		// Option 1 of the avatar dialog opens the gallery; option 0 opens the camera.
		shadowOf(dialog(act, OptionListDialog.class)).clickOnItem(1);
		Intent gallery = shadowOf(act).getNextStartedActivityForResult().intent;
		// Answers the gallery with a content URI, after which the screen starts a crop request for
		// a result.
		shadowOf(act).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(act).getNextStartedActivityForResult().intent;
		// The crop request names its output file in EXTRA_OUTPUT. Writing an 8×8 JPEG there gives
		// the screen an image to read as the crop result.
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		try (FileOutputStream file = new FileOutputStream(out.getPath())) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, file);
		}
		shadowOf(act).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	@Test public void registerByPhoneWithCodeProfileCityAvatarAndTagsThenLogIn() throws Exception {
		String mobile = "135" + String.format("%08d", Integer.parseInt(unique("")));
		String name = unique("reg");
		// Marks external storage as mounted so the avatar files can be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ValidPhoneAct valid = Robolectric.buildActivity(ValidPhoneAct.class).setup().get();
		type(valid, R.id.et_email, mobile);
		valid.findViewById(R.id.btn_phone_code).performClick();
		waitForToast(toastOf(R.string.code_send_success));
		type(valid, R.id.et_passwd, "reg-pw");
		// A code with a leading x can't match, so the first submit must fail with the server's
		// message.
		type(valid, R.id.et_phone_code, "x" + StubServer.lastSmsCode(mobile));
		valid.findViewById(R.id.btn_submit).performClick();
		waitForToast("wrong code");
		type(valid, R.id.et_phone_code, StubServer.lastSmsCode(mobile));
		valid.findViewById(R.id.btn_submit).performClick();

		RegisterAct reg = opened(RegisterAct.class);
		type(reg, R.id.et_userinfo_name, name);
		reg.findViewById(R.id.tv_userinfo_gender).performClick();
		// Takes gender option 0, and the stored sex is later expected to be 1.
		shadowOf(dialog(reg, GenderDialog.class)).clickOnItem(0);
		reg.findViewById(R.id.tv_cur_place).performClick();
		// Group 0 expanded, position 1 is the first city of the first province.
		pickCity(reg, 0, 1);
		pickAvatar(reg, R.id.ib_userinfo_avatar);
		// mTitleRightBtn submits the profile and leads on to the tag choice.
		reg.findViewById(R.id.mTitleRightBtn).performClick();

		ChooseUserTagAct tags = opened(ChooseUserTagAct.class);
		GridView grid = tags.findViewById(R.id.tag_grid);
		// A freshly built view of the first cell is passed in, as a real grid click would pass
		// one.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		tags.findViewById(R.id.btn_submit).performClick();
		opened(MainTabAct.class);
		JSONObject user = store().getUserByName(name);
		// The tags are saved after the main tabs open, so the check waits for them.
		waitFor("tags saved", () -> user.getString("tags") != null);
		assertEquals(1, user.getIntValue("sex"));
		assertNotNull(user.getString("city"));
		assertNotNull(user.getString("img"));
		assertEquals(0, logInStatus(mobile, "reg-pw"));
		// The new account must also log in to the XMPP server with its id and key.
		XMPPTCPConnection chat = xmppConnect();
		chat.login(user.getString("id"), user.getString("ak"));
		assertTrue(chat.isAuthenticated());
		chat.disconnect();
	}

	// ---- start (StartJobTest holds the logged-in launch)

	@Test public void firstLaunchShowsTheGuideThenLoginAndLaterTheThreeChoices() {
		LoadingAct first = Robolectric.buildActivity(LoadingAct.class).setup().get();
		GuideAct guide = opened(GuideAct.class);
		// The first launch hands off to the guide and closes.
		assertTrue(first.isFinishing());
		// Leaving the guide with back leads on to login.
		guide.onBackPressed();
		opened(LoginAct.class);
		LoadingAct later = Robolectric.buildActivity(LoadingAct.class).setup().get();
		// On a later launch the login choices appear only after a delay, and the logo stays
		// hidden.
		assertFalse(later.findViewById(R.id.btn_login).isShown());
		waitFor("login choices", () -> later.findViewById(R.id.btn_login).isShown());
		assertEquals(View.GONE, later.findViewById(R.id.img_logo).getVisibility());
		// btn_huaweiLogin leads to phone validation.
		later.findViewById(R.id.btn_huaweiLogin).performClick();
		opened(ValidPhoneAct.class);
	}

	@Test public void festivalPhotoIsFetchedStoredAndShownOnTheNextLaunchInsideItsWindow() throws Exception {
		String file = unique("festival") + ".jpg";
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// Puts an 8×8 JPEG on the stub file host, with a photo record whose window began a minute
		// ago and ends in an hour.
		store().getFiles().put(file, jpeg.toByteArray());
		long now = System.currentTimeMillis() / 1000;
		JSONObject photo = new JSONObject();
		// The image URL is derived from the login URL so it shares the server host:
		// HOST+"files/"+file.
		photo.put("img", APPConstant.URL_LOGIN.replace("user/login", "files/" + file));
		photo.put("begin_time", now - 60);
		photo.put("expire_time", now + 3600);
		store().getFestivalPhotos().add(photo);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			LoadingAct first = Robolectric.buildActivity(LoadingAct.class).setup().get();
			// The first launch only downloads and records the photo. Its image view must still be
			// empty, and the photo shows from the next launch on.
			waitFor("photo stored", () -> FestivalPhotoPreference.getFestivalPhoto(app()) != null
					&& !FestivalPhotoPreference.getFestivalPhoto(app()).getPath().isEmpty());
			assertNull(((ImageView) first.findViewById(R.id.img_festival)).getDrawable());
			LoadingAct next = Robolectric.buildActivity(LoadingAct.class).setup().get();
			assertNotNull(((ImageView) next.findViewById(R.id.img_festival)).getDrawable());
		} finally {
			// Removes the record so launches in other tests don't pick it up.
			store().getFestivalPhotos().remove(photo);
		}
	}

	// ---- third-party log in

	@Test public void qqSignInOfAnUnknownUidRegistersWithTheHostsProfileThenLogsInDirectly() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		login.findViewById(R.id.qq_layout).performClick();
		// An unknown QQ uid opens third-party registration prefilled from the host's profile: a
		// name starting qq_qzone_ and male gender.
		ThirdRegisterAct reg = opened(ThirdRegisterAct.class);
		String name = ((EditText) reg.findViewById(R.id.edit_text_name)).getText().toString();
		assertTrue(name, name.startsWith("qq_qzone_"));
		assertEquals(toastOf(R.string.gender_male), ((TextView) reg.findViewById(R.id.text_gender)).getText().toString());
		reg.findViewById(R.id.text_city).performClick();
		// With only group 3 expanded, groups 0 to 3 fill positions 0 to 3 and its children start
		// at 4. So position 6 is its third city.
		pickCity(reg, 3, 6);
		pickAvatar(reg, R.id.ic_my_avatar);
		reg.findViewById(R.id.text_submit).performClick();
		opened(MainTabAct.class);
		JSONObject user = store().getUserByName(name);
		assertEquals(user.getString("ak"), UserPreference.getUserKey(app()));
		waitFor("city saved", () -> user.getString("city") != null);
		// The stored province and city must be those of the picked row.
		assertEquals("云南/丽江", user.getString("province") + "/" + user.getString("city"));

		// Clearing the saved user and signing in again with the same uid must skip registration
		// and reuse the same key.
		UserPreference.clearUser(app());
		LoginAct again = Robolectric.buildActivity(LoginAct.class).setup().get();
		again.findViewById(R.id.qq_layout).performClick();
		opened(MainTabAct.class);
		assertEquals(user.getString("ak"), UserPreference.getUserKey(app()));
	}

	@Test public void weChatSignInComesBackThroughWXEntryActivityToTheRegistrationForm() {
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		login.findViewById(R.id.wechat_layout).performClick();
		// The WeChat reply arrives through WXEntryActivity, which closes at once and passes on to
		// the registration form.
		WXEntryActivity entry = opened(WXEntryActivity.class);
		assertTrue(entry.isFinishing());
		ThirdRegisterAct reg = opened(ThirdRegisterAct.class);
		String name = ((EditText) reg.findViewById(R.id.edit_text_name)).getText().toString();
		// The prefilled name marks the account as coming from WeChat.
		assertTrue(name, name.startsWith("wx_wx_wxcode_"));
	}

	// ---- the checks the account screens rest on

	@Test public void registrationFormsStopAtTheirOwnChecksBeforeAnyRequest() {
		ValidPhoneAct valid = Robolectric.buildActivity(ValidPhoneAct.class).setup().get();
		// A seven-digit number is refused locally before any code is requested.
		type(valid, R.id.et_email, "1390000");
		valid.findViewById(R.id.btn_phone_code).performClick();
		assertEquals(toastOf(R.string.msg_error_mobile), ShadowToast.getTextOfLatestToast());
		// Opens the profile form directly with the extras that the phone screen would pass.
		Intent intent = new Intent(app(), RegisterAct.class).putExtra("mobile", "13900000000").putExtra("password", "p");
		RegisterAct reg = Robolectric.buildActivity(RegisterAct.class, intent).setup().get();
		type(reg, R.id.et_userinfo_name, unique("n"));
		reg.findViewById(R.id.mTitleRightBtn).performClick();
		// With a name but no city, submitting shows the place_select_you and city strings joined
		// into one toast.
		assertEquals(toastOf(R.string.place_select_you) + toastOf(R.string.city), ShadowToast.getTextOfLatestToast());
		// a camera opened for the avatar and cancelled leaves no avatar
		reg.findViewById(R.id.tv_cur_place).performClick();
		pickCity(reg, 0, 1);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		reg.findViewById(R.id.ib_userinfo_avatar).performClick();
		shadowOf(dialog(reg, OptionListDialog.class)).clickOnItem(0);
		// A cancelled camera with a null result must leave no avatar, so the next submit stops at
		// the avatar check.
		shadowOf(reg).receiveResult(shadowOf(reg).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		reg.findViewById(R.id.mTitleRightBtn).performClick();
		assertEquals(toastOf(R.string.place_select_avatar), ShadowToast.getTextOfLatestToast());
	}

	@Test public void aRejectedKeyClearsTheUserAndOpensLogin() {
		User user = logInNewUser();
		// Prefixing the key makes the server refuse it. The blacklist screen's request with it
		// must clear the saved user and open login.
		user.setAk("stale" + user.getAk());
		UserPreference.saveUser(app(), user);
		Robolectric.buildActivity(BlacklistAct.class).setup();
		opened(LoginAct.class);
		assertFalse(UserPreference.isLoggedIn(app()));
	}
}
